package com.zendetro.packet;

public class Msg_Ptm_GroupMember_Req extends PacketHeader {
	private int userid;
	private int gid;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}
}
