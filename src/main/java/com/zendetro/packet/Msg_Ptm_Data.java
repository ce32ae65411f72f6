/*
 * Packet that adds to the PacketHeader fields an int cid, an array of user ids, a shared flag
 * byte, a type byte and an int pid. A readable toString is provided for logging.
 */
package com.zendetro.packet;

import java.util.Arrays;

public class Msg_Ptm_Data extends PacketHeader {
	private int cid;
	/**
	 * The setter stores the array reference as passed, so later changes to the caller's array show
	 * through here.
	 */
	private int[] uid;
	private byte isShared;
	private byte type;
	private int pid;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int[] getUid() {
		return uid;
	}

	public void setUid(int[] uid) {
		this.uid = uid;
	}

	public byte getIsShared() {
		return isShared;
	}

	public void setIsShared(byte isShared) {
		this.isShared = isShared;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	/**
	 * Arrays.toString prints the ids, e.g. [3, 7], and prints null for a missing array instead of
	 * an identity hash.
	 */
	@Override
	public String toString() {
		return "Msg_Ptm_Data [cid=" + cid + ", uid=" + Arrays.toString(uid) + ", isShared=" + isShared + ", type=" + type + ", pid=" + pid + "]";
	}
}
