/*
 * One-to-one chat message request holding sender and recipient ids, a date-time string, message
 * id, auto-reply flag, type, emoticon and text-type bytes, length and content, a uuid byte array,
 * and text styling bytes. It has the same fields as Msg_Ptm_GroupMessage_Req without the group id,
 * plus the uuid.
 */
package com.zendetro.packet;

public class Msg_Ptm_Message_Req extends PacketHeader{
	private int fromuserid;
	private int touserid;
	private String datetime;
	private short msgid;
	private byte autoreply;
	private int msgtype;
	private byte emotype;
	private byte emoid;
	private byte txttype;
	/**
	 * Kept apart from msgcontent and not derived from it, so the caller sets the length alongside
	 * the content.
	 */
	private short msglen;
	private String msgcontent;
	private byte[] uuid;
	//txt
	private byte size;
	private byte attr;
	private byte facename;
	/**
	 * The channels are signed bytes, so 200 is stored as -56 and is recovered with a 0xFF mask.
	 */
	private byte red;
	private byte green;
	private byte blue;
	
	/**
	 * The array itself is handed over in both directions, so editing it after a get or set changes
	 * this message's uuid.
	 */
	public byte[] getUuid() {
		return uuid;
	}
	public void setUuid(byte[] uuid) {
		this.uuid = uuid;
	}	
	public int getFromuserid() {
		return fromuserid;
	}
	public void setFromuserid(int fromuserid) {
		this.fromuserid = fromuserid;
	}
	public int getTouserid() {
		return touserid;
	}
	public void setTouserid(int touserid) {
		this.touserid = touserid;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public short getMsgid() {
		return msgid;
	}
	public void setMsgid(short msgid) {
		this.msgid = msgid;
	}
	public byte getAutoreply() {
		return autoreply;
	}
	public void setAutoreply(byte autoreply) {
		this.autoreply = autoreply;
	}
	public int getMsgtype() {
		return msgtype;
	}
	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}
	public byte getEmotype() {
		return emotype;
	}
	public void setEmotype(byte emotype) {
		this.emotype = emotype;
	}
	public byte getEmoid() {
		return emoid;
	}
	public void setEmoid(byte emoid) {
		this.emoid = emoid;
	}
	public byte getTxtType() {
		return txttype;
	}
	public void setTxtType(byte txttype) {
		this.txttype = txttype;
	}
	public short getMsglen() {
		return msglen;
	}
	public void setMsglen(short msglen) {
		this.msglen = msglen;
	}
	public String getMsgcontent() {
		return msgcontent;
	}
	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}
	public byte getSize() {
		return size;
	}
	public void setSize(byte size) {
		this.size = size;
	}
	public byte getAttr() {
		return attr;
	}
	public void setAttr(byte attr) {
		this.attr = attr;
	}
	public byte getFacename() {
		return facename;
	}
	public void setFacename(byte facename) {
		this.facename = facename;
	}
	public byte getRed() {
		return red;
	}
	public void setRed(byte red) {
		this.red = red;
	}
	public byte getGreen() {
		return green;
	}
	public void setGreen(byte green) {
		this.green = green;
	}
	public byte getBlue() {
		return blue;
	}
	public void setBlue(byte blue) {
		this.blue = blue;
	}
}
