/*
 * Holds one stored chat message row as plain fields. Setters fill each column, but only the
 * content can be read back through a getter. Every other value is write-only from outside this
 * class.
 */
package com.zendetro.domain;

/**
 * One row of the older pvpchatmessage table.
 */
public class ChatMsg {
	private int cid;
	private String content;
	private String date;
	private int type;
	private int msgType;
	private String path;
	private String uuid;
	private String filename;
	private int isDownloaded;

	public void setCid(int cid) {
		this.cid = cid;
	}

	/**
	 * This is the only accessor that reads a field back. Each other field has a setter only.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setIsDownloaded(int isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
}
