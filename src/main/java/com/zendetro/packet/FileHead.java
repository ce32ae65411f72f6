package com.zendetro.packet;

/**
 * Frame of the file server (port 8555): body length, command, CRC32 of the body, body.
 */
public class FileHead {
	private int total_Length;
	private int command_Id;
	private int crc;
	private byte[] mjson;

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

	public int getCrc() {
		return crc;
	}

	public void setCrc(int crc) {
		this.crc = crc;
	}

	public byte[] getMjson() {
		return mjson;
	}

	public void setMjson(byte[] mjson) {
		this.mjson = mjson;
	}
}
