/*
 * Mutable holder of a user id plus three place names. All four values are Strings, including
 * userid, which the packet classes in this document hold as an int.
 */
package com.zendetro.packet;

/**
 * A user's province (sheng), city (shi) and district (qu).
 */
public class CityAddress {
	private String userid;
	private String sheng;
	private String shi;
	private String qu;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSheng() {
		return sheng;
	}

	public void setSheng(String sheng) {
		this.sheng = sheng;
	}

	public String getShi() {
		return shi;
	}

	public void setShi(String shi) {
		this.shi = shi;
	}

	public String getQu() {
		return qu;
	}

	public void setQu(String qu) {
		this.qu = qu;
	}
}
