/*
 * Serializable holder for one notice. It keeps a uuid, title, body, date text, the sender's
 * numeric id and name, and the receiver as text. It also keeps a direction code, the reader's own
 * read flag, read and unread counts across recipients, image and file attachments as FileInfo
 * lists, and a status JSON string. Serializing a notice also writes its attachment lists, so any
 * list passed to the setters must be serializable.
 */
package com.zendetro.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One system notice, received (type 1) or sent (type 2).
 */
public class SystemNotice implements Serializable {
	/**
	 * Fixed at 1 so that stored notices keep reading back while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String title;
	private String content;
	private String date;
	/**
	 * sender is numeric, while receiver is kept as text.
	 */
	private int sender;
	private String senderName;
	private String receiver;
	/** 1 收到, 2 发出 */
	private int type;
	/** 1 已读 */
	private int read_flag;
	/** 已读人数 */
	private int read;
	/** 未读人数 */
	private int unread;
	/**
	 * Both attachment lists start as null, not empty, so callers must check for null before
	 * iterating.
	 */
	private List<FileInfo> imageList;
	private List<FileInfo> fileList;
	/** 签收状态json */
	private String mjson;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getSender() {
		return sender;
	}

	public void setSender(int sender) {
		this.sender = sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(int read_flag) {
		this.read_flag = read_flag;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public List<FileInfo> getImageList() {
		return imageList;
	}

	public void setImageList(List<FileInfo> imageList) {
		this.imageList = imageList;
	}

	public List<FileInfo> getFileList() {
		return fileList;
	}

	public void setFileList(List<FileInfo> fileList) {
		this.fileList = fileList;
	}

	/**
	 * mjson has a getter but no setter among these members.
	 */
	public String getMjson() {
		return mjson;
	}
}
