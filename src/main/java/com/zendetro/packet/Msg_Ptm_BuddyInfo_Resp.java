/*
 * Response packet that adds a user profile to the PacketHeader fields. It carries the user id,
 * personal details, a block of organisation contact strings and a signature. Numbers travel as int
 * or byte and text as String. Any field the producer leaves unset stays at 0 or null.
 */
package com.zendetro.packet;

public class Msg_Ptm_BuddyInfo_Resp extends PacketHeader {
	private int userid;
	private String realname;
	/**
	 * birthday is an int, not a date string, so any conversion to a date is left to whoever reads
	 * the packet.
	 */
	private int birthday;
	/**
	 * sex, bloodtype and constellation are signed bytes, so a code of 200 reads back as -56. Mask
	 * with & 0xFF to get 0 to 255.
	 */
	private byte sex;
	private byte bloodtype;
	private byte constellation;
	private String address;
	private String college;
	private String info;
	/**
	 * Each org-prefixed value is a separate String and may be null when left unset.
	 */
	private String orgname;
	private String orgphone;
	private String orgmobile;
	private String orgwww;
	private String orgfax;
	private String orgaddress;
	private String orgpostcode;
	private String orgemail;
	private String sign;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getBirthday() {
		return birthday;
	}

	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}

	public byte getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(byte bloodtype) {
		this.bloodtype = bloodtype;
	}

	public byte getConstellation() {
		return constellation;
	}

	public void setConstellation(byte constellation) {
		this.constellation = constellation;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getOrgphone() {
		return orgphone;
	}

	public void setOrgphone(String orgphone) {
		this.orgphone = orgphone;
	}

	public String getOrgmobile() {
		return orgmobile;
	}

	public void setOrgmobile(String orgmobile) {
		this.orgmobile = orgmobile;
	}

	public String getOrgwww() {
		return orgwww;
	}

	public void setOrgwww(String orgwww) {
		this.orgwww = orgwww;
	}

	public String getOrgfax() {
		return orgfax;
	}

	public void setOrgfax(String orgfax) {
		this.orgfax = orgfax;
	}

	public String getOrgaddress() {
		return orgaddress;
	}

	public void setOrgaddress(String orgaddress) {
		this.orgaddress = orgaddress;
	}

	public String getOrgpostcode() {
		return orgpostcode;
	}

	public void setOrgpostcode(String orgpostcode) {
		this.orgpostcode = orgpostcode;
	}

	public String getOrgemail() {
		return orgemail;
	}

	public void setOrgemail(String orgemail) {
		this.orgemail = orgemail;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
