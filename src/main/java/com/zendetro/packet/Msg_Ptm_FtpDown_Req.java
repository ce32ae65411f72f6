/*
 * Download request that adds a token string and a uuid held as raw bytes to FtpPacketHead's length
 * and command.
 */
package com.zendetro.packet;

public class Msg_Ptm_FtpDown_Req extends FtpPacketHead {
	private String token;
	private byte[] uuidbyte;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public byte[] getUuidbyte() {
		return uuidbyte;
	}

	/**
	 * Stores the array reference as passed, without copying it.
	 */
	public void setUuidbyte(byte[] uuidbyte) {
		this.uuidbyte = uuidbyte;
	}
}
