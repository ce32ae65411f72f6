/*
 * Mutable holder for one search hit. It keeps a record id, the owning and target user ids, a
 * combined name string, a mobile number and the message text. It also keeps two time strings, int
 * codes for type, send, read state and sex, and an md5 string. Each field has a matching getter
 * and setter.
 */
package com.zendetro.domain;

/**
 * One SMS record returned by the server's SMS search.
 */
public class SmsSearchBean {
	private String id;
	private String userid;
	private String tagetid;
	/**
	 * Accessor names match the field names exactly, including their casing, e.g. getComBineStrName
	 * for comBineStrName.
	 */
	private String comBineStrName;
	private String mobile;
	private String msg;
	/**
	 * time and createdate are two separate text fields, and callers must pick the one they need.
	 */
	private String time;
	private String createdate;
	private int type;
	private int send;
	private int isread;
	private int sex;
	private String md5;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTagetid() {
		return tagetid;
	}

	public void setTagetid(String tagetid) {
		this.tagetid = tagetid;
	}

	public String getComBineStrName() {
		return comBineStrName;
	}

	public void setComBineStrName(String comBineStrName) {
		this.comBineStrName = comBineStrName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Leaves out comBineStrName, createdate, isread, sex and md5. Two records that differ only in
	 * those fields print identically.
	 */
	@Override
	public String toString() {
		return "SmsSearchBean [id=" + id
				+ ", userid=" + userid
				+ ", tagetid=" + tagetid
				+ ", mobile=" + mobile
				+ ", msg=" + msg
				+ ", time=" + time
				+ ", type=" + type
				+ ", send=" + send + "]";
	}
}
