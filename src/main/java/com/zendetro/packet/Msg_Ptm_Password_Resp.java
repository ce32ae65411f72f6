package com.zendetro.packet;

public class Msg_Ptm_Password_Resp extends PacketHeader {
	private byte state;

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}
}
