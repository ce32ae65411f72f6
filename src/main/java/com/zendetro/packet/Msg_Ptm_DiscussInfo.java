/*
 * Plain holder for one discussion entry's disid, member limit, sort id, name, notice and
 * description. It does not extend PacketHeader; it appears as a list element inside
 * Msg_Ptm_DiscussList_Resp, whose toString prints each entry through the toString defined here.
 */
package com.zendetro.packet;

public class Msg_Ptm_DiscussInfo {

	private int disid;
	private int maxusers;
	private int sortid;
	private String discussName;
	private String discussNotice;
	private String discussDesc;
	public int getDisid() {
		return disid;
	}
	public void setDisid(int disid) {
		this.disid = disid;
	}
	public int getMaxusers() {
		return maxusers;
	}
	public void setMaxusers(int maxusers) {
		this.maxusers = maxusers;
	}
	public int getSortid() {
		return sortid;
	}
	public void setSortid(int sortid) {
		this.sortid = sortid;
	}
	public String getDiscussName() {
		return discussName;
	}
	public void setDiscussName(String discussName) {
		this.discussName = discussName;
	}
	public String getDiscussNotice() {
		return discussNotice;
	}
	public void setDiscussNotice(String discussNotice) {
		this.discussNotice = discussNotice;
	}
	public String getDiscussDesc() {
		return discussDesc;
	}
	public void setDiscussDesc(String discussDesc) {
		this.discussDesc = discussDesc;
	}
	
	/**
	 * Lists all six fields in bracket form for logging, and unset strings show as null.
	 */
	@Override
	public String toString() {
		return "Msg_Ptm_DiscussInfo [disid=" + disid + ", maxusers=" + maxusers + ", sortid=" + sortid + ", discussName=" + discussName + ", discussNotice=" + discussNotice
				+ ", discussDesc=" + discussDesc + "]";
	}
}
