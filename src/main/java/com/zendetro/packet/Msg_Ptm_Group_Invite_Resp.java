package com.zendetro.packet;

public class Msg_Ptm_Group_Invite_Resp extends PacketHeader {
	
	private int gid;
	private int userId;
	private byte verify;
	private String groupName;
	private String groupDesc;
	private String groupNoTice;
	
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
	public byte getVerify() {
		return verify;
	}
	public void setVerify(byte verify) {
		this.verify = verify;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupNoTice() {
		return groupNoTice;
	}
	public void setGroupNoTice(String groupNoTice) {
		this.groupNoTice = groupNoTice;
	}
	
	@Override
	public String toString() {
		return "Msg_Ptm_Group_Invite_Resp [gid=" + gid + ", userId=" + userId + ", verify=" + verify + ", groupName=" + groupName + ", groupDesc=" + groupDesc + ", groupNoTice="
				+ groupNoTice + "]";
	}
	public String getGroupDesc() {
		return groupDesc;
	}
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	

}
