package com.zendetro.packet;

public class Msg_Ptm_Notify_Req extends PacketHeader {
	private int oid;
	private int fromuser;
	private byte[] uuidbyte;
	private String uuid;
	private String filename;
	private int filelen;

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getFromuser() {
		return fromuser;
	}

	public void setFromuser(int fromuser) {
		this.fromuser = fromuser;
	}

	public byte[] getUuidbyte() {
		return uuidbyte;
	}

	public void setUuidbyte(byte[] uuidbyte) {
		this.uuidbyte = uuidbyte;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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
