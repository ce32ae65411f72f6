package com.zendetro.packet;

public class Msg_Ptm_Login_Req extends PacketHeader {
	private int source_Addr;
	private byte[] authenticatorSource;
	private int timestamp;
	private byte version;
	private int dervice;

	public int getSource_Addr() {
		return source_Addr;
	}

	public void setSource_Addr(int source_Addr) {
		this.source_Addr = source_Addr;
	}

	public byte[] getAuthenticatorSource() {
		return authenticatorSource;
	}

	public void setAuthenticatorSource(byte[] authenticatorSource) {
		this.authenticatorSource = authenticatorSource;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public int getDervice() {
		return dervice;
	}

	public void setDervice(int dervice) {
		this.dervice = dervice;
	}
}
