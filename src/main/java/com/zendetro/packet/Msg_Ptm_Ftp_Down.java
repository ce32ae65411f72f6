/*
 * Packet that adds a uuid as a byte array to the PacketHeader fields, rather than to
 * FtpPacketHead.
 */
package com.zendetro.packet;

public class Msg_Ptm_Ftp_Down extends PacketHeader {
	private byte[] uuid;

	public byte[] getUuid() {
		return uuid;
	}

	public void setUuid(byte[] uuid) {
		this.uuid = uuid;
	}
}
