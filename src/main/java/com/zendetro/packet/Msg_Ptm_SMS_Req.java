package com.zendetro.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS sent through the company SMS gateway (0xFF10); the gateway's reply and SMS pushes arrive
 * as JSON in mJson.
 */
public class Msg_Ptm_SMS_Req extends PacketHeader {

	/**
	 * @param to the receiving phone number
	 * @param msg the text, Base64 of its GBK bytes
	 * @param timeStamp the sender's time stamp of the message
	 */
	public String toJson(String to, String msg, String timeStamp) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("to", to);
			obj.put("msg", msg);
			obj.put("stamp", timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
