package com.zendetro.packet;

public class Msg_Ptm_Group_InviteResult_Req extends PacketHeader {
	private int gid;
	private int userId;
	private byte reject;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public byte getReject() {
		return reject;
	}

	public void setReject(byte reject) {
		this.reject = reject;
	}

	@Override
	public String toString() {
		return "Msg_Ptm_Group_InviteResult_Req [gid=" + gid + ", userId=" + userId + ", reject=" + reject + "]";
	}
}
