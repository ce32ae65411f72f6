/*
 * Response packet with a group status, a group count and a list of Msg_Ptm_GroupInfo entries. The
 * list begins empty and is exposed by reference, and groupCount is stored separately from its
 * size.
 */
package com.zendetro.packet;

import java.util.ArrayList;
import java.util.List;

public class Msg_Ptm_GroupList_Resp extends PacketHeader {

	private int groupStatus;
	private int groupCount;
	private List<Msg_Ptm_GroupInfo> groupList = new ArrayList<Msg_Ptm_GroupInfo>();
	
	
	/**
	 * Includes each entry through Msg_Ptm_GroupInfo.toString, so the output grows with the list.
	 */
	@Override
	public String toString() {
		return "Msg_Ptm_Group_Resp [groupStatus=" + groupStatus + ", groupCount=" + groupCount + ", groupList=" + groupList + "]";
	}

	public int getGroupStatus() {
		return groupStatus;
	}

	public void setGroupStatus(int groupStatus) {
		this.groupStatus = groupStatus;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public List<Msg_Ptm_GroupInfo> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Msg_Ptm_GroupInfo> groupList) {
		this.groupList = groupList;
	}
	
}
