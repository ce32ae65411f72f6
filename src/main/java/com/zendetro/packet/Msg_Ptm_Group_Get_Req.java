package com.zendetro.packet;

public class Msg_Ptm_Group_Get_Req extends PacketHeader {
	private int gid;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}
}
