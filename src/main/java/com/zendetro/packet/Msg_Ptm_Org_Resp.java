/*
 * Response packet holding a status code and a list of Msg_Ptm_Org entries.
 */
package com.zendetro.packet;

import java.util.ArrayList;
import java.util.List;

public class Msg_Ptm_Org_Resp extends PacketHeader{
	/**
	 * Starts as an empty list, so getOrglist returns null only after setOrglist(null).
	 */
	private List<Msg_Ptm_Org> orglist=new ArrayList<Msg_Ptm_Org>();

	public List<Msg_Ptm_Org> getOrglist() {
		return orglist;
	}

	public void setOrglist(List<Msg_Ptm_Org> orglist) {
		this.orglist = orglist;
	}
	
	private int status;
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
