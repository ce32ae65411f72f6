/*
 * Upload request that adds a token string, a uuid as raw bytes and an int size to FtpPacketHead's
 * length and command.
 */
package com.zendetro.packet;

public class Msg_Ptm_FtpUp_Req extends FtpPacketHead {
	private String token;
	private byte[] uuidbyte;
	/**
	 * An int, so it cannot describe more than Integer.MAX_VALUE bytes (about 2 GB), unlike
	 * FileInfo's long length.
	 */
	private int size;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public byte[] getUuidbyte() {
		return uuidbyte;
	}

	public void setUuidbyte(byte[] uuidbyte) {
		this.uuidbyte = uuidbyte;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
