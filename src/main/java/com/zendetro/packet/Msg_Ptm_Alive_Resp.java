/*
 * Response packet holding one status byte; getStatus widens it to int with its sign kept.
 */
package com.zendetro.packet;

public class Msg_Ptm_Alive_Resp extends PacketHeader {
	private byte status;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
}
