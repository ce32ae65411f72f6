/*
 * Response packet describing one discussion: its id, a user id, a state byte, member ids, a count,
 * a name and a description. The member list starts empty rather than null, so callers can add to
 * getMeberList right away. The list is returned and stored by reference, so changes made through
 * the getter, or to a list passed to the setter, are seen by this object. disCount is set on its
 * own and is not derived from the list size.
 */
package com.zendetro.packet;

import java.util.ArrayList;
import java.util.List;

public class Msg_Ptm_DiscussInfo_Resp extends PacketHeader {

	private int did;
	private int userId;
	private byte discussState;
	private List<Integer> meberList = new ArrayList<Integer>();
	private int disCount;
	private String discussName;
	private String discussDesc;
	
	public int getDisCount() {
		return disCount;
	}
	public void setDisCount(int disCount) {
		this.disCount = disCount;
	}
	public int getDid() {
		return did;
	}
	
	@Override
	public String toString() {
		return "Msg_Ptm_DiscussInfo_Resp [did=" + did + ", userId=" + userId + ", discussState=" + discussState + ", meberList=" + meberList + ", disCount=" + disCount + ", discussName="
				+ discussName + ", discussDesc=" + discussDesc + "]";
	}
	public List<Integer> getMeberList() {
		return meberList;
	}
	public void setMeberList(List<Integer> meberList) {
		this.meberList = meberList;
	}
	public void setDid(int did) {
		this.did = did;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public byte getDiscussState() {
		return discussState;
	}
	public void setDiscussState(byte discussState) {
		this.discussState = discussState;
	}
	public String getDiscussName() {
		return discussName;
	}
	public void setDiscussName(String discussName) {
		this.discussName = discussName;
	}
	public String getDiscussDesc() {
		return discussDesc;
	}
	public void setDiscussDesc(String discussDesc) {
		this.discussDesc = discussDesc;
	}
	
}
