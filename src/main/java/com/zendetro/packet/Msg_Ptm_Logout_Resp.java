package com.zendetro.packet;

public class Msg_Ptm_Logout_Resp extends PacketHeader {
	private byte status;

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
}
