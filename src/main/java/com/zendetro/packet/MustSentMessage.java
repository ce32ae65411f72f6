package com.zendetro.packet;

import org.json.JSONObject;

/**
 * A chat message of the must-sent (必达) protocol, and its delivery acks. The message is sent as
 * 0x01000009 with toString() as its GBK JSON body; acks (0x81000009, 0x91000009, 0xA1000009) carry
 * process as their body. Received packets of this family keep their body text in mJson.
 */
public class MustSentMessage extends PacketHeader {
	private String uniqueId;
	private String targetId;
	private String from;
	/** Milliseconds since 1970, as text. */
	private String date;
	/** The elements of the "message" array, joined by commas, without the brackets. */
	private String content;
	private String path;
	/** The whole JSON text as stored, with its "message" array. */
	private String msg;
	private String process;
	private String readTime;
	/** 0 failed, 1 sending, 2 reached the server, 3 delivered, 4 read. */
	private int state;
	/** 0 sent, 1 received. */
	private int type;
	private int progress;
	/** 1 when the date is shown above the message. */
	private int dateState;
	private int stateType;
	private int msgtrace;
	private boolean isPlaying;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getDateState() {
		return dateState;
	}

	public void setDateState(int dateState) {
		this.dateState = dateState;
	}

	public void showDate() {
		dateState = 1;
	}

	public void hideDate() {
		dateState = 0;
	}

	public int getStateType() {
		return stateType;
	}

	public void setStateType(int stateType) {
		this.stateType = stateType;
	}

	public int getMsgtrace() {
		return msgtrace;
	}

	public void setMsgtrace(int msgtrace) {
		this.msgtrace = msgtrace;
	}

	public boolean getIsPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * The type of the first element of the stored message (1 text, 2 face, 3 image, ...), or 0
	 * when msg holds no such element.
	 */
	public int getMsgType() {
		try {
			return new JSONObject(msg).getJSONArray("message").getJSONObject(0).getInt("type");
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The JSON body sent as 0x01000009, built from the fields, e.g.
	 * {"uniqueId":"1400000000000_7","from":"7","to":"9","date":"1400000000000","message":[{"type":1,"text":"hi"}]}.
	 */
	@Override
	public String toString() {
		return "{\"uniqueId\":" + JSONObject.quote(uniqueId) + ",\"from\":" + JSONObject.quote(from) + ",\"to\":" + JSONObject.quote(targetId)
				+ ",\"date\":" + JSONObject.quote(date) + ",\"message\":[" + (content == null ? "" : content) + "]}";
	}
}
