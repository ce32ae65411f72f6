package com.zendetro.packet;

public class Msg_Ptm_UpNotify_Req extends PacketHeader {
	private byte[] uuidbyte;
	private int oid;
	private String filename;
	private int filelen;

	public byte[] getUuidbyte() {
		return uuidbyte;
	}

	public void setUuidbyte(byte[] uuidbyte) {
		this.uuidbyte = uuidbyte;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getFilelen() {
		return filelen;
	}

	public void setFilelen(int filelen) {
		this.filelen = filelen;
	}
}
