/*
 * Response packet that adds to the PacketHeader fields a discussion id, a user id and a list of
 * member ids as Integers.
 */
package com.zendetro.packet;

import java.util.ArrayList;
import java.util.List;

public class Msg_Ptm_Discuss_Invite_Resp extends PacketHeader {
	private int did;
	private int userId;
	/**
	 * Starts as an empty list, so getMeberList is non-null unless setMeberList is given null.
	 */
	private List<Integer> meberList = new ArrayList<Integer>();

	public int getDid() {
		return did;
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

	public List<Integer> getMeberList() {
		return meberList;
	}

	public void setMeberList(List<Integer> meberList) {
		this.meberList = meberList;
	}

	/**
	 * The list prints in its own format, e.g. did=5, userId=2, meberList=[4, 9].
	 */
	@Override
	public String toString() {
		return "Msg_Ptm_Discuss_Invite_Resp [did=" + did + ", userId=" + userId + ", meberList=" + meberList + "]";
	}
}
