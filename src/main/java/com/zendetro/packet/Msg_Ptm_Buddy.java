/*
 * Serializable holder for a buddy entry's userid, detpid, inline and sortid values, filled and
 * read through setters and getters.
 */
package com.zendetro.packet;

import java.io.Serializable;

public class Msg_Ptm_Buddy implements Serializable {
	private int userid;
	private int detpid;
	private byte inline;
	private byte sortid;
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getDetpid() {
		return detpid;
	}
	public void setDetpid(int detpid) {
		this.detpid = detpid;
	}
	/**
	 * Widening a byte keeps its sign, so a stored inline of -1 comes back as -1, not 255;
	 * getSortid behaves the same way.
	 */
	public int getInline() {
		return inline;
	}
	public void setInline(byte inline) {
		this.inline = inline;
	}
	public int getSortid() {
		return sortid;
	}
	public void setSortid(byte sortid) {
		this.sortid = sortid;
	}
}
