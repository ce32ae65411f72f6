package com.zendetro.packet;

public class Msg_Ptm_GroupList_Req extends PacketHeader {
	private int userid;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
}
