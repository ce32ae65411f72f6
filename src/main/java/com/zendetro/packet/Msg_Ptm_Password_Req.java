/*
 * Password-change request carrying a user id and the old and new passwords as raw byte arrays.
 */
package com.zendetro.packet;

/**
 * 修改密码
 */
public class Msg_Ptm_Password_Req extends PacketHeader{
	private int userid;
	/**
	 * The setters store the array references as given, so the caller and this packet share the
	 * same arrays.
	 */
	private byte[] oldpass;
	private byte[] newpass;
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public byte[] getOldpass() {
		return oldpass;
	}
	public void setOldpass(byte[] oldpass) {
		this.oldpass = oldpass;
	}
	public byte[] getNewpass() {
		return newpass;
	}
	public void setNewpass(byte[] newpass) {
		this.newpass = newpass;
	}
	
}
