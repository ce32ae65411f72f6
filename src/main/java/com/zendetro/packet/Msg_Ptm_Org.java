package com.zendetro.packet;

import java.io.Serializable;

/**
 * Element of Msg_Ptm_Org_Resp.orglist, not a packet.
 */
public class Msg_Ptm_Org implements Serializable {
	private int id;
	private int pid;
	private String name;
	private byte sortid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getSortid() {
		return sortid;
	}

	public void setSortid(byte sortid) {
		this.sortid = sortid;
	}
}
