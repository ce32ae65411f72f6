/*
 * Response packet adding one status byte, which getStatus returns widened to int.
 */
package com.zendetro.packet;

public class Msg_Ptm_Offline_Resp extends PacketHeader{
	private byte status;

	public int getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
}
