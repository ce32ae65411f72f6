/*
 * Mutable holder that pairs two user ids with an old and a new time string, all kept as text.
 */
package com.zendetro.domain;

/**
 * The synchronised time range of the chat records with one person.
 */
public class ChatRecordBean {
	private String myid;
	private String yourid;
	private String oldtime;
	private String newtime;

	/**
	 * myid has a setter but no getter, so callers can store it but cannot read it back from this
	 * class.
	 */
	public void setMyid(String myid) {
		this.myid = myid;
	}

	public String getYourid() {
		return yourid;
	}

	public void setYourid(String yourid) {
		this.yourid = yourid;
	}

	public String getOldtime() {
		return oldtime;
	}

	public void setOldtime(String oldtime) {
		this.oldtime = oldtime;
	}

	public String getNewtime() {
		return newtime;
	}

	public void setNewtime(String newtime) {
		this.newtime = newtime;
	}
}
