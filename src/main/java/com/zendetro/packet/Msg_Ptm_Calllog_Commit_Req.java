/*
 * Call-log commit request carrying one call record whose fields are filled through setters and
 * then rendered by hand as JSON text. toFormatString gives the bare record, while toString wraps
 * the same record in an object with a uid key and a one-element callrecords array. Both renderings
 * read the shared static UserInfo.userId for the user fields and pass the free-text values through
 * esc.
 */
package com.zendetro.packet;

import com.zendetro.utils.UserInfo;

public class Msg_Ptm_Calllog_Commit_Req extends PacketHeader {
	private String phone;
	private String callPhone;
	private String disposition;
	private String callDate;
	private int callType;
	private String callUserId;
	private String mark;
	private int duration;
	private int callOwnerType;
	private int recordType;
	private String sendJson;

	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getCallOwnerType() {
		return callOwnerType;
	}
	public void setCallOwnerType(int callOwnerType) {
		this.callOwnerType = callOwnerType;
	}
	public int getRecordType() {
		return recordType;
	}
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
	
	public String getSendJson() {
		return sendJson;
	}
	public void setSendJson(String sendJson) {
		this.sendJson = sendJson;
	}
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCallPhone() {
		return callPhone;
	}
	public void setCallPhone(String callPhone) {
		this.callPhone = callPhone;
	}
	public String getDisposition() {
		return disposition;
	}
	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}
	public String getCallDate() {
		return callDate;
	}
	public void setCallDate(String callDate) {
		this.callDate = callDate;
	}
	public int getCallType() {
		return callType;
	}
	public void setCallType(int callType) {
		this.callType = callType;
	}
	public String getCallUserId() {
		return callUserId;
	}
	public void setCallUserId(String callUserId) {
		this.callUserId = callUserId;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	
	/**
	 * Numeric fields such as billsec, call_type, call_owner_type and record_type go in unquoted,
	 * notice, is_evaluate and data_src are fixed constants, and several keys are empty strings;
	 * for example, duration 35 and callType 1 give "billsec":35 and "call_type":1.
	 */
	public String toFormatString(){
		String s="{\"user_phone\":\""+UserInfo.userId+"\",\"call_phone\":\""+esc(callPhone)
				+"\",\"disposition\":\""+esc(disposition)+"\",\"billsec\":"+duration
				+",\"reco_info\":\"\",\"calldate\":\""+callDate
				+"\",\"call_type\":"+callType+",\"notice\":78,\"is_evaluate\":1"
				+",\"evaluate_des\":\"\",\"data_src\":2,\"call_owner_type\":"
				+callOwnerType+",\"call_owner_id\":\"\",\"call_user_id\":"
				+callUserId+",\"extension\":\"\",\"mark\":\""+esc(mark)+"\""
				+",\"record_type\":"+recordType+"}";
		return s;
	}
	
	/**
	 * Repeats the toFormatString record text inside callrecords, so the two outputs agree only
	 * while both copies of the keys and constants are edited together.
	 */
	@Override
	public String toString() {
		return "{\"uid\":\"" + UserInfo.userId + "\",\"callrecords\":["
				+ "{\"user_phone\":\"" + UserInfo.userId + "\",\"call_phone\":\"" + esc(callPhone) + "\",\"disposition\":\"" + esc(disposition) + "\",\"billsec\":" + duration
				+ ",\"reco_info\":\"\",\"calldate\":\"" + callDate + "\",\"call_type\":" + callType
				+ ",\"notice\":78,\"is_evaluate\":1,\"evaluate_des\":\"\",\"data_src\":2,\"call_owner_type\":" + callOwnerType
				+ ",\"call_owner_id\":\"\",\"call_user_id\":" + callUserId + ",\"extension\":\"\",\"mark\":\"" + esc(mark) + "\",\"record_type\":" + recordType + "}"
				+ "]" + "}";
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so a"b becomes a\"b and a\b becomes a\\b;
	 * reversing the order would double the backslash just added for a quote. A null input returns
	 * null, which prints as the word null inside the quotes.
	 */
	private static String esc(String s) {
		if (s == null) return null;
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	
}
