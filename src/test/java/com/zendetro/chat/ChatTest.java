/*
 * Tests text chat with a peer on the loopback server. The cases are an incoming message while the
 * chat is closed, opening the chat, and sending text with a face while the state moves from
 * sending to sent to read. A second case covers a send the server drops, which fails and is resent
 * from its state icon. peerGets waits until the peer receives the given command and returns its
 * payload.
 */
package com.zendetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.zendetro.ChatNewActivity1;
import com.zendetro.R;
import com.zendetro.domain.TreeNode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

	private JSONObject peerGets(int cmd) throws Exception {
		return phone.await(peer, cmd);
	}

	@Test
	public void chatWithColleague() throws Exception {
		// 李娜 writes while the chat is closed: recent list and a notification that opens the chat
		peer.say("1001", "{\"type\":1,\"text\":\"你好，在吗？\"}");
		assertTrue(phone.pump(() -> phone.recentTexts().contains("你好，在吗？"), 10000));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the sender's 1002, and its pending intent carries that contact's
		// TreeNode, so it leads to that chat.
		Notification n = shadowOf(nm).getNotification(1002);
		assertEquals("李娜", shadowOf(n).getContentTitle());
		assertEquals("1002", ((TreeNode) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("node")).getId());
		assertEquals(false, peerGets(0xA1000009).getBoolean("read"));

		// the chat from the directory shows the history and tells 李娜 it was read
		ChatNewActivity1 chat = phone.open("1002");
		assertTrue(phone.chatTexts().contains("你好，在吗？"));
		assertEquals(100, peerGets(0x01000009).getJSONArray("message").getJSONObject(0).getInt("type"));

		// text and a face from the face panel
		chat.findViewById(R.id.bn_face).performClick();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.viewpager);
		// The pager may not have built page 0 yet, in which case the adapter instantiates it so
		// the face grid can be reached.
		GridView faces = (GridView) (pager.getChildCount() > 0 ? pager.getChildAt(0)
				: ((PagerAdapter) pager.getAdapter()).instantiateItem(pager, 0));
		((android.widget.EditText) chat.findViewById(R.id.et_chat)).setText("早上好");
		// Face 1 is added after the typed text. It is sent as a separate type 2 part with Index 1
		// and shown locally as f001.
		faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
		chat.findViewById(R.id.bn_send).performClick();
		assertEquals("sending", phone.lastState());
		assertTrue(phone.chatTexts().contains("早上好f001"));

		// 李娜 gets it live; the server's ack shows it sent, her read ack shows it read
		JSONObject mine = peerGets(0x01000009);
		assertEquals("[{\"type\":1,\"text\":\"早上好\"},{\"type\":2,\"Index\":1}]", mine.getJSONArray("message").toString());
		assertTrue(phone.pump(() -> phone.lastState().equals("sent"), 5000));
		// The read receipt carries the sent message's uniqueId, so the state change lands on that
		// message.
		peer.send(0x91000009, "{\"uniqueId\":\"" + mine.getString("uniqueId") + "\",\"msgtrace\":2,\"read\":true}");
		assertTrue(phone.pump(() -> phone.lastState().equals("read"), 5000));
	}

	@Test
	public void unansweredMessageFailsAndIsResent() throws Exception {
		ChatNewActivity1 chat = phone.open("1002");
		// With drop_chat set, the message must reach the failed state within 40000.
		server.data.conf.put("drop_chat", true);
		((android.widget.EditText) chat.findViewById(R.id.et_chat)).setText("收到请回复");
		chat.findViewById(R.id.bn_send).performClick();
		assertTrue(phone.pump(() -> phone.lastState().equals("failed"), 40000));

		server.data.conf.put("drop_chat", false);
		java.util.List<android.view.View> rows = Phone.rows((android.widget.ListView) chat.findViewById(R.id.lv_chat));
		// Tapping the last row's state icon resends it. With drop_chat cleared it moves to sent.
		rows.get(rows.size() - 1).findViewById(R.id.state).performClick();
		assertEquals("sending", phone.lastState());
		assertEquals("收到请回复", peerGets(0x01000009).getJSONArray("message").getJSONObject(0).getString("text"));
		assertTrue(phone.pump(() -> phone.lastState().equals("sent"), 5000));
	}
}
