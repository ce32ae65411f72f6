package com.zendetro.packet;

public class Msg_Ptm_Gps extends PacketHeader {
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
