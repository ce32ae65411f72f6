/*
 * Request packet that adds an int user id and a one-byte option to the PacketHeader fields.
 */
package com.zendetro.packet;

public class Msg_Ptm_BuddyList_Req extends PacketHeader {
	private int userid;
	/**
	 * A signed byte, so it holds values from -128 to 127.
	 */
	private byte extra;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public byte getExtra() {
		return extra;
	}

	public void setExtra(byte extra) {
		this.extra = extra;
	}
}
