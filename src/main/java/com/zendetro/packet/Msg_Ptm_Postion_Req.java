/*
 * Track request carrying sender and receiver user ids plus a time, a lat/long value and a
 * position, all held as strings.
 */
package com.zendetro.packet;

/**
 * 轨迹协议
 * 
 */
public class Msg_Ptm_Postion_Req extends PacketHeader {
	private int fromuserid;
	private int touserid;
	/**
	 * Stored as free-form text, like latlong and postion; nothing in this class parses or checks
	 * their format.
	 */
	private String datetime;
	private String latlong;
	private String postion;
	public int getFromuserid() {
		return fromuserid;
	}
	public void setFromuserid(int fromuserid) {
		this.fromuserid = fromuserid;
	}
	public int getTouserid() {
		return touserid;
	}
	public void setTouserid(int touserid) {
		this.touserid = touserid;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getLatlong() {
		return latlong;
	}
	public void setLatlong(String latlong) {
		this.latlong = latlong;
	}
	public String getPostion() {
		return postion;
	}
	public void setPostion(String postion) {
		this.postion = postion;
	}
}
