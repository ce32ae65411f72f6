package com.zendetro.packet;

public class Msg_Ptm_GroupMember_Add_Req extends PacketHeader {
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

	@Override
	public String toString() {
		return "Msg_Ptm_GroupMember_Add_Req [gid=" + gid + ", userid=" + userid + "]";
	}
}
