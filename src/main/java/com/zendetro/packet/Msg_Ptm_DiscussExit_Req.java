/*
 * Request packet that adds a discussion id and a user id, both ints, to the PacketHeader fields.
 */
package com.zendetro.packet;

public class Msg_Ptm_DiscussExit_Req extends PacketHeader {
	private int disid;
	private int userid;

	public int getDisid() {
		return disid;
	}

	public void setDisid(int disid) {
		this.disid = disid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * Prints only the two own fields, not the inherited header values.
	 */
	@Override
	public String toString() {
		return "Msg_Ptm_DiscussExit_Req [disid=" + disid + ", userid=" + userid + "]";
	}
}
