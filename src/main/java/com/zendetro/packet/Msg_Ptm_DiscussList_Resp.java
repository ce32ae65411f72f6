/*
 * Response packet carrying a status, a count and a list of Msg_Ptm_DiscussInfo entries. The list
 * starts empty and is shared by reference through its getter and setter.
 */
package com.zendetro.packet;

import java.util.ArrayList;
import java.util.List;

public class Msg_Ptm_DiscussList_Resp  extends PacketHeader {
	private int distatus;
	/**
	 * Stored independently of disList, so it matches the list size only when the caller sets both.
	 */
	private int disCount;
	private List<Msg_Ptm_DiscussInfo> disList = new ArrayList<Msg_Ptm_DiscussInfo>();
	public int getDistatus() {
		return distatus;
	}
	public void setDistatus(int distatus) {
		this.distatus = distatus;
	}
	public int getDisCount() {
		return disCount;
	}
	public void setDisCount(int disCount) {
		this.disCount = disCount;
	}
	public List<Msg_Ptm_DiscussInfo> getDisList() {
		return disList;
	}
	public void setDisList(List<Msg_Ptm_DiscussInfo> disList) {
		this.disList = disList;
	}
	@Override
	public String toString() {
		return "Msg_Ptm_GroupList_Resp [distatus=" + distatus + ", disCount=" + disCount + ", disList=" + disList + "]";
	}
	
	
}
