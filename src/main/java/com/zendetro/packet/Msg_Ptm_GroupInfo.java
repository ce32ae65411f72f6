/*
 * Packet holding one group's gid, a user id, a verify byte, a maximum user count, a setting value
 * and name, notice and description text; instances are collected in Msg_Ptm_GroupList_Resp.
 * Accessors keep the narrow field types, so maxusers is limited to the short range, at most 32767.
 */
package com.zendetro.packet;

public class Msg_Ptm_GroupInfo extends PacketHeader {
	
	private int userid;
	private int gid;
	private byte verify;
	private short maxusers;
	private int setting;
	private String groupName;
	private String groupNotice;
	private String groupDesc;
	
	
	/**
	 * Prints gid before userid, in a different order from the fields; unset strings show as null.
	 */
	@Override
	public String toString() {
		return "Msg_Ptm_GroupInfo [gid=" + gid + ", userid=" + userid + ", verify=" + verify + ", maxusers=" + maxusers + ", setting=" + setting + ", groupName=" + groupName
				+ ", groupNotice=" + groupNotice + ", groupDesc=" + groupDesc + "]";
	}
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
	public byte getVerify() {
		return verify;
	}
	public void setVerify(byte verify) {
		this.verify = verify;
	}
	public short getMaxusers() {
		return maxusers;
	}
	public void setMaxusers(short maxusers) {
		this.maxusers = maxusers;
	}
	public int getSetting() {
		return setting;
	}
	public void setSetting(int setting) {
		this.setting = setting;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupNotice() {
		return groupNotice;
	}
	public void setGroupNotice(String groupNotice) {
		this.groupNotice = groupNotice;
	}
	public String getGroupDesc() {
		return groupDesc;
	}
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	
	
}
