/*
 * Holds the fields of a notice request (recipients, departments, title, content, creation time,
 * notice type and the reply, secret and SMS switches) behind plain getters and setters. It also
 * builds a small JSON query text from the current user id.
 */
package com.zendetro.packet;

import com.zendetro.utils.UserInfo;

public class Msg_Ptm_Notice_Req extends PacketHeader{
	private int[] userarr;
	private short deptcount;  //部门个数
	private int[] deptarr;    //部门数组
	private short recverlength;//接受者数据的长度
	private String recverdata; //接受者数据
	private String msgtitle;
	private String msgcreatetime;
	/**
	 * Kept as a byte, so a title length above 127 reads back as a negative number.
	 */
	private byte titlelen; //标题长度
	private String msgcontent;
	
	private int fromuserid;
	
	private int reply;   //是否允许回复
	private int secret;  //是否保密
	private int sms;     //是否发短信
	
	/**
	 * A short like deptcount, so counts are limited to 32767.
	 */
	private short usercount;
	
	public String getRecverdata() {
		return recverdata;
	}
	
	public void setRecverdata(String recverdata) {
		this.recverdata = recverdata;
	}
	
	public byte getTitlelen() {
		return titlelen;
	}

	public void setTitlelen(byte titlelen) {
		this.titlelen = titlelen;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	/**
	 * Declared among the accessors but set and read only through getFlag and setFlag; toJson does
	 * not read it.
	 */
	private byte flag;   //通知的类型
	public int getFromuserid() {
		return fromuserid;
	}

	public void setFromuserid(int fromuserid) {
		this.fromuserid = fromuserid;
	}

	public short getDeptcount() {
		return deptcount;
	}

	public void setDeptcount(short deptcount) {
		this.deptcount = deptcount;
	}

	public short getUsercount() {
		return usercount;
	}

	public void setUsercount(short usercount) {
		this.usercount = usercount;
	}

	public short getRecverlength() {
		return recverlength;
	}

	public void setRecverlength(short recverlength) {
		this.recverlength = recverlength;
	}

	/**
	 * A short, so the content length is limited to 32767.
	 */
	private short msglen;
	public short getMsglen() {
		return msglen;
	}

	public void setMsglen(short msglen) {
		this.msglen = msglen;
	}

	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public String getMsgtitle() {
		return msgtitle;
	}

	public void setMsgtitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}

	public String getMsgcreatetime() {
		return msgcreatetime;
	}

	public void setMsgcreatetime(String msgcreatetime) {
		this.msgcreatetime = msgcreatetime;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public int getSecret() {
		return secret;
	}

	public void setSecret(int secret) {
		this.secret = secret;
	}

	public int getSms() {
		return sms;
	}

	public void setSms(int sms) {
		this.sms = sms;
	}
	
	/**
	 * The result comes from three values: the current user id parsed from UserInfo.userId, the
	 * flag and stamp arguments, and a fixed max of 500. No instance field is read, and the flag
	 * argument hides the field of the same name. For userId "42", flag 1 and stamp 0 it returns
	 * {"uid":42,"flag":1,"stamp":0,"max":500}. A userId that is not numeric makes parseInt throw
	 * NumberFormatException.
	 */
	public String toJson(int flag,int stamp){
		return "{\"uid\":"+Integer.parseInt(UserInfo.userId)+",\"flag\":"+flag+",\"stamp\":"+stamp+",\"max\":500}";
	}
}
