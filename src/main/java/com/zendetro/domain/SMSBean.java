/*
 * Mutable holder for one SMS or one conversation summary. It keeps ids, the phone address, a
 * display name, the body, date text, a direction code, a read flag and state text. It also keeps
 * the sender's user id, a client-type string, and a thread id with a count. Dates are strings, so
 * any ordering by date is string ordering unless the caller parses them.
 */
package com.zendetro.domain;

/**
 * One SMS of a conversation (or one conversation of the phone's own SMS store).
 */
public class SMSBean {
	private String smsId;
	private String address;
	private String name;
	private String content;
	private String date;
	/** 1 收到, 2 发出 */
	private int type;
	/**
	 * read is an int flag, not a boolean, so callers compare it numerically.
	 */
	private int read;
	private String state;
	private int isMobile;
	private String fromUserId;
	/** 1 组织, 2 客户 */
	private String isclient;
	/**
	 * The thread id is readable, while count is stored alongside it with a setter only.
	 */
	private int threadId;
	private int count;

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getIsMobile() {
		return isMobile;
	}

	public void setIsMobile(int isMobile) {
		this.isMobile = isMobile;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	/**
	 * isclient is a String, so callers compare it with "1" or "2" as text, not as numbers. It has
	 * no getter here.
	 */
	public void setIsclient(String isclient) {
		this.isclient = isclient;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Leaves out name, isclient, threadId and count. Two messages that differ only in those fields
	 * print the same.
	 */
	@Override
	public String toString() {
		return "SMSBean [smsId=" + smsId
				+ ", address=" + address
				+ ", content=" + content
				+ ", date=" + date
				+ ", type=" + type
				+ ", read=" + read
				+ ", state=" + state
				+ ", isMobile=" + isMobile
				+ ", fromUserId=" + fromUserId + "]";
	}
}
