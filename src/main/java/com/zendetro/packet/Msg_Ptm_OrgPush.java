package com.zendetro.packet;

import java.util.Arrays;

public class Msg_Ptm_OrgPush extends PacketHeader {
	private int[] userid;
	private int id;
	private byte type;

	public int[] getUserid() {
		return userid;
	}

	public void setUserid(int[] userid) {
		this.userid = userid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Msg_Ptm_OrgPush [userid=" + Arrays.toString(userid) + ", id=" + id + ", type=" + type + "]";
	}
}
