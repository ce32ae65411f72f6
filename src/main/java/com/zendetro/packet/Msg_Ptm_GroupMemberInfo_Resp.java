package com.zendetro.packet;

import java.io.Serializable;

/**
 * Element of Msg_Ptm_GroupMember_Resp.memberlist, not a packet.
 */
public class Msg_Ptm_GroupMemberInfo_Resp implements Serializable {
	private int userid;
	private int memberStatus;
	private String memberName;
	private String memberPhone;
	private String memberMail;
	private String memberInfo;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(int memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberPhone() {
		return memberPhone;
	}

	public void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}

	public String getMemberMail() {
		return memberMail;
	}

	public void setMemberMail(String memberMail) {
		this.memberMail = memberMail;
	}

	public String getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(String memberInfo) {
		this.memberInfo = memberInfo;
	}
}
