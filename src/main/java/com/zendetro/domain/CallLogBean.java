/*
 * Plain data holder for one call-log or directory row: identity, number, date, call type,
 * duration, rank, sex, mark, recording size and checksum, and further numbers, each with a getter
 * and a setter, plus a toString for logging.
 */
package com.zendetro.domain;

/**
 * One call-log row (local, PC or SIP) or a directory match shown in a call list.
 */
public class CallLogBean {
	private String id;
	private String name;
	private String phoneNumber;
	private String date;
	/** 呼叫类型 */
	private int type;
	private int isMobile;
	private int rank;
	/** 通话时长(秒) */
	private int billsec;
	private int sex;
	private String mark;
	/** 录音大小 */
	private String recsize;
	/** 录音文件md5 */
	private String md5;
	private String tel;
	private String mobile;
	/** 第二手机(orgmobile) */
	private String mobile2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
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

	public int getIsMobile() {
		return isMobile;
	}

	public void setIsMobile(int isMobile) {
		this.isMobile = isMobile;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getBillsec() {
		return billsec;
	}

	public void setBillsec(int billsec) {
		this.billsec = billsec;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getRecsize() {
		return recsize;
	}

	public void setRecsize(String recsize) {
		this.recsize = recsize;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * mobile2 is written only through setOrgmobile.
	 */
	public String getMobile2() {
		return mobile2;
	}

	/** orgmobile is the second mobile number. */
	public void setOrgmobile(String orgmobile) {
		this.mobile2 = orgmobile;
	}

	@Override
	public String toString() {
		// Only id, name, phoneNumber, date, type, isMobile and billsec are printed; rank, sex,
		// mark, the recording fields and the other numbers never show in logs.
		return "CallLogBean [id=" + id
				+ ", name=" + name
				+ ", phoneNumber=" + phoneNumber
				+ ", date=" + date
				+ ", type=" + type
				+ ", isMobile=" + isMobile
				+ ", billsec=" + billsec + "]";
	}
}
