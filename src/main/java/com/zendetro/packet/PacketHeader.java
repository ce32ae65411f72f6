package com.zendetro.packet;

import java.io.Serializable;

/**
 * The 12-byte head of every PTM frame (total length including these 4 bytes, command id,
 * sequence id) and, for the commands whose body is JSON text, that text. Serializable because
 * packets travel as Intent extras between the service, the receivers and the screens.
 */
public class PacketHeader implements Serializable {
	private int total_Length;
	private int command_Id;
	private int sequence_Id;
	private String mJson;

	public int getTotal_Length() {
		return total_Length;
	}

	public void setTotal_Length(int total_Length) {
		this.total_Length = total_Length;
	}

	public int getCommand_Id() {
		return command_Id;
	}

	public void setCommand_Id(int command_Id) {
		this.command_Id = command_Id;
	}

	public int getSequence_Id() {
		return sequence_Id;
	}

	public void setSequence_Id(int sequence_Id) {
		this.sequence_Id = sequence_Id;
	}

	public String getmJson() {
		return mJson;
	}

	public void setmJson(String mJson) {
		this.mJson = mJson;
	}
}
