/*
 * Response packet that carries a list of Msg_Ptm_Buddy entries on top of the PacketHeader fields.
 */
package com.zendetro.packet;

import java.util.ArrayList;
import java.util.List;

public class Msg_Ptm_BuddyList_Resp extends PacketHeader {
	/**
	 * Starts as an empty list, so getBuddylist is non-null unless setBuddylist is given null.
	 */
	private List<Msg_Ptm_Buddy> buddylist = new ArrayList<Msg_Ptm_Buddy>();

	public List<Msg_Ptm_Buddy> getBuddylist() {
		return buddylist;
	}

	public void setBuddylist(List<Msg_Ptm_Buddy> buddylist) {
		this.buddylist = buddylist;
	}
}
