package com.zendetro.packet;

public class Msg_Ptm_PresenceResp extends PacketHeader {
	private int fromid;
	private byte status;

	public int getFromid() {
		return fromid;
	}

	public void setFromid(int fromid) {
		this.fromid = fromid;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
}
