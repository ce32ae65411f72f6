package com.zendetro.packet;

public class Msg_Ptm_Login_Resp extends PacketHeader {
	private int status;
	private byte[] authenticatorPTM;
	private byte version;
	private int type;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public byte[] getAuthenticatorPTM() {
		return authenticatorPTM;
	}

	public void setAuthenticatorPTM(byte[] authenticatorPTM) {
		this.authenticatorPTM = authenticatorPTM;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
