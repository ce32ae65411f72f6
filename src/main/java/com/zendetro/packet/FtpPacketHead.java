package com.zendetro.packet;

/**
 * Head of a frame on the legacy FTP channel: length and command, no sequence id.
 */
public class FtpPacketHead {
	private int total_Length;
	private int command_Id;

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
}
