package com.zendetro.packet;

public class Msg_Ptm_GroupExit_Req extends PacketHeader {
	private int gid;
	private int userid;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
}
