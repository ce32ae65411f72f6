package com.zendetro.packet;

import java.util.ArrayList;
import java.util.List;

public class Msg_Ptm_GroupMember_Resp extends PacketHeader {
	private short memberCount;
	private List<Msg_Ptm_GroupMemberInfo_Resp> memberlist = new ArrayList<Msg_Ptm_GroupMemberInfo_Resp>();

	public short getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(short memberCount) {
		this.memberCount = memberCount;
	}

	public List<Msg_Ptm_GroupMemberInfo_Resp> getMemberlist() {
		return memberlist;
	}

	public void setMemberlist(List<Msg_Ptm_GroupMemberInfo_Resp> memberlist) {
		this.memberlist = memberlist;
	}
}
