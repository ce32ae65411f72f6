/*
 * Round-trips a chat message through PacketUtils. A text with a face code is built the way the
 * chat screen builds it, then packed, decoded and its JSON checked. The message is then rebuilt
 * from stored fields, the way a saved message is forwarded, and its message array compared with
 * the original.
 */
package com.zendetro.packet;

import static org.junit.Assert.assertEquals;

import com.zendetro.packet.utils.MustSentJsonFactory;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.utils.FaceUtil;
import com.zendetro.utils.UserInfo;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MustSentMessageTest {

	@Test
	public void chatMessageJsonRoundTrips() throws Exception {
		// The from field is expected to come back as this static id, so it is set before the
		// message is built.
		UserInfo.userId = "7";
		// Built as ChatNewActivity1 sends a text with a face.
		String json = FaceUtil.getFaceJson("你好\"f001");
		// Drops everything from the last comma on before the JSON is wrapped into a message.
		json = json.substring(0, json.lastIndexOf(","));
		MustSentMessage sent = MustSentJsonFactory.getMessage("9", "1400000000000_7", json, "");

		byte[] data = PacketUtils.packMsg(sent);
		// The packed byte count must equal the total length written in the header.
		assertEquals(data.length, sent.getTotal_Length());
		MustSentMessage received = (MustSentMessage) PacketUtils.praseMsgNionew(Arrays.copyOfRange(data, 4, data.length));

		JSONObject obj = new JSONObject(received.getmJson());
		assertEquals("1400000000000_7", obj.getString("uniqueId"));
		assertEquals("7", obj.getString("from"));
		assertEquals("9", obj.getString("to"));
		JSONArray message = obj.getJSONArray("message");
		assertEquals("你好\"", message.getJSONObject(0).getString("text"));
		assertEquals(1, message.getJSONObject(1).getInt("Index"));

		// Read back as MustSentMessageDao stores it and forwarded again.
		MustSentMessage stored = new MustSentMessage();
		stored.setMsg(sent.getMsg());
		stored.setUniqueId("1400000000001_7");
		stored.setTargetId("11");
		String array = new JSONObject(stored.getMsg()).getJSONArray("message").toString();
		// Content is the message array without its outer brackets, and toString is expected to
		// restore the very same array.
		stored.setContent(array.substring(1, array.lastIndexOf("]")));
		assertEquals(1, stored.getMsgType());
		assertEquals(array, new JSONObject(stored.toString()).getJSONArray("message").toString());
	}
}
