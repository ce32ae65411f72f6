package com.zendetro.packet;

public class Msg_Recent_Msg_Req extends PacketHeader {
	private int id;
	private byte type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}
}
