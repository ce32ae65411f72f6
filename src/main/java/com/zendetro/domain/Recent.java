/*
 * Data record for one entry in a recent-contacts list. It carries the peer's id, phone, name,
 * avatar, last message text and date, and message state, plus separate unread flags and counts for
 * chat messages, system SMS and call log. It extends PacketHeader, so it also carries whatever
 * that header holds, and it can nest further Recent entries in its own list through addRecent and
 * getRecent. The int constants give codes for unread kinds, their delete markers and last-message
 * types. Several codes share values across groups, so they are distinct only within each commented
 * group.
 */
package com.zendetro.domain;

import com.zendetro.packet.PacketHeader;

import java.util.ArrayList;

public class Recent extends PacketHeader {
	
	/**系统短信未读数的默认id*/
	public static final int UNREADSMSDEFAULT = 2;
	/**聊天消息未读数的默认id*/
	public static final int UNREADMSGDEFAULT = 4;
	/**通话记录未读数的默认id*/
	public static final int UNREADCALLLOGDEFAULT = 1;
	/**未读消息数的删除标识*/
	public static final int UNREADMSGDEL = 3;
	/**未读短信数的删除标识*/
	public static final int UNREADSMSDEL = 5;
	/**未读来电数的删除标识*/
	public static final int UNREADCALLLOGDEL = 6;
	
	
	/**未读消息*/
	public static final int UNREADMSG = 7;
	/**未读短信*/
	public static final int UNREADSMS = 2;
	/**未读通话记录*/
	public static final int UNREADCALLLOG = 1;
	
	//---------最后一条信息的类型---------
	/**第一种类型*/
	public static final int LASTMSGTYPE1 = 0;
	/**第二种类型*/
	public static final int LASTMSGTYPE2 = 1;
	/**第三种类型*/
	public static final int LASTMSGTYPE3 = 2;

	private String targetId;
	private int state;
	private int stateClient;
	private String name;
	private String message;
	private String date;
	private int num;
	private int sex;
	private String sortLetters;
	private String avatar;
	
	/**
	 * Starts at LASTMSGTYPE1 (0), so an entry whose type is never set reads as the first type.
	 */
	private int LastMsgType = LASTMSGTYPE1;
	
	private String msgUniqueId;
	private int msgState;
	
	private int SMStype = 0;
	/**联系人手机号码*/
	private String targetphone;
	/**聊天消息是否未读*/
	private boolean unReadMsg;
	/**系统短信是否未读*/
	private boolean unReadSMS;
	/**手机通话记录是否未读*/
	private boolean unReadCallLog;
	
	/**消息数据类型*/
	private int msgreadtype;
	
	/**聊天消息未读数量*/
	private int msgunread;
	/**系统短信未读数量*/
	private int smsunread;
	
	
	public int getStateClient() {
		return stateClient;
	}
	public void setStateClient(int stateClient) {
		this.stateClient = stateClient;
	}
	/**
	 * The unread counts and the boolean unread flags are independent fields: no setter updates the
	 * other, so callers must keep them consistent.
	 */
	public int getMsgunread() {
		return msgunread;
	}
	public void setMsgunread(int msgunread) {
		this.msgunread = msgunread;
	}
	public int getSmsunread() {
		return smsunread;
	}
	public void setSmsunread(int smsunread) {
		this.smsunread = smsunread;
	}
	public int getSMStype() {
		return SMStype;
	}
	/**
	 * The parameter differs from the field only in letter case, so the bare assignment targets the
	 * field.
	 */
	public void setSMStype(int sMStype) {
		SMStype = sMStype;
	}
	public String getTargetphone() {
		return targetphone;
	}
	public void setTargetphone(String targetphone) {
		this.targetphone = targetphone;
	}
	public boolean isUnReadMsg() {
		return unReadMsg;
	}
	public void setUnReadMsg(boolean unReadMsg) {
		this.unReadMsg = unReadMsg;
	}
	public boolean isUnReadSMS() {
		return unReadSMS;
	}
	public void setUnReadSMS(boolean unReadSMS) {
		this.unReadSMS = unReadSMS;
	}
	public boolean isUnReadCallLog() {
		return unReadCallLog;
	}
	public void setUnReadCallLog(boolean unReadCallLog) {
		this.unReadCallLog = unReadCallLog;
	}
	public int getMsgreadtype() {
		return msgreadtype;
	}
	public void setMsgreadtype(int msgreadtype) {
		this.msgreadtype = msgreadtype;
	}
	public int getLastMsgType() {
		return LastMsgType;
	}
	public void setLastMsgType(int lastMsgType) {
		LastMsgType = lastMsgType;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getMsgUniqueId() {
		return msgUniqueId;
	}
	public void setMsgUniqueId(String msgUniqueId) {
		this.msgUniqueId = msgUniqueId;
	}
	public int getMsgState() {
		return msgState;
	}
	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the live list rather than a copy, so changes the caller makes show up in this entry.
	 */
	public ArrayList<Recent> getRecent() {
		return list;
	}
	/**添加到列表中*/
	public void addRecent(Recent r) {
		list.add(r);
	}

	/**
	 * Initialised at declaration, which runs before any constructor body despite its place below
	 * the methods, so addRecent never meets a null list.
	 */
	private ArrayList<Recent> list = new ArrayList<Recent>();

	public int getNum() {
		return num;
	}

	public void setNum(int val) {
		num = val;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String val) {
		targetId = val;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
