/*
 * Speaks the server's PTM channel through PtmPeer clients, using the app's own packet builders. It
 * covers login results, the full data reply after login, a chat message's delivery and
 * acknowledgement chain between two users, and a resent message. The server's pending queues are
 * checked to be empty, or to hold a single entry, after each exchange.
 */
package com.zendetro.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendetro.AppTestBase;
import com.zendetro.PtmPeer;
import com.zendetro.packet.Msg_Ptm_Login_Req;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.utils.MustSentJsonFactory;
import com.zendetro.utils.FaceUtil;
import com.zendetro.utils.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PTM channel of the replacement server, spoken with the app's PacketUtils and decoder. */
@RunWith(RobolectricTestRunner.class)
public class PtmServerTest extends AppTestBase {

	@Test
	public void loginThenAllData() throws Exception {
		try (PtmPeer p = new PtmPeer(server)) {
			assertEquals(0, p.login(1001, "123456").getStatus());
			// 0x10001 as PtmPushManager.getAllData builds it on a first login
			String json = "{\"smark\":\"\",\"cmark\":\"\",\"contacts\":1,\"organization\":1,\"citys\":1,\"onlinestatus\":1}";
			Msg_Ptm_Login_Req req = new Msg_Ptm_Login_Req();
			req.setCommand_Id(65537);
			req.setmJson(json);
			// The length is the JSON's GBK byte count plus 12 header bytes; 65537 is 0x10001.
			req.setTotal_Length(json.getBytes("GBK").length + 12);
			p.send(req);

			// The reply's command is the request's command with the top bit set.
			JSONObject all = p.next(0x80010001);
			assertEquals("销售部", all.getJSONArray("orgs").getJSONObject(1).getString("deptname"));
			assertEquals("张伟", all.getJSONArray("users").getJSONObject(0).getString("realname"));
			JSONObject contacts = all.getJSONObject("contacts").getJSONObject("contactsObj");
			assertTrue(contacts.has("personal") && contacts.has("shared"));
			assertEquals("海淀区", all.getJSONArray("citys").getJSONObject(0).getString("district"));
		}
	}

	@Test
	public void loginRefusesWrongPasswordAndUnknownUser() throws Exception {
		try (PtmPeer p = new PtmPeer(server)) {
			assertEquals(-2, p.login(1001, "654321").getStatus()); // 用户名或密码错误
			assertEquals(-1, p.login(9999, "123456").getStatus()); // 未找到当前用户
			// Neither refused login leaves 1001 logged in.
			assertFalse(server.isLoggedIn(1001));
		}
	}

	@Test
	public void chatMessageReachesPeerWithAcks() throws Exception {
		try (PtmPeer a = new PtmPeer(server); PtmPeer b = new PtmPeer(server)) {
			a.login(1001, "123456");
			b.login(1002, "123456");
			// a text as ChatNewActivity1 sends it
			UserInfo.userId = "1001";
			String json = FaceUtil.getFaceJson("下午三点开会");
			json = json.substring(0, json.lastIndexOf(","));
			String u = System.currentTimeMillis() + "_1001";
			a.send(MustSentJsonFactory.getMessage("1002", u, json, ""));

			assertEquals(u, a.next(0x81000009).getString("uniqueId")); // 2: reached the server
			JSONObject got = b.next(0x01000009); // 4: delivered
			assertEquals("1001", got.getString("from"));
			assertEquals("下午三点开会", got.getJSONArray("message").getJSONObject(0).getString("text"));

			// getProcess builds an acknowledgement for uniqueId u under the given command. b's
			// receipt makes the server tell a that the message was delivered, with read still
			// false.
			b.send(MustSentJsonFactory.getProcess(u, 0x91000009, 3, 0)); // 5: received
			assertEquals(u, b.next(0x91000009).getString("uniqueId")); // 6
			JSONObject delivered = a.next(0xA1000009); // 7: the sender learns of it
			assertEquals(2, delivered.getInt("msgtrace"));
			assertFalse(delivered.getBoolean("read"));

			a.send(MustSentJsonFactory.getProcess(u, 0xA1000009, 3, -1)); // 8
			assertEquals(u, b.next(0xB1000009).getString("uniqueId")); // 9
			// After the final acknowledgements, neither user has anything pending on the server.
			assertTrue(server.pendingFor(1001).isEmpty() && server.pendingFor(1002).isEmpty());
		}
	}

	@Test
	public void resentMessageIsDeliveredOnce() throws Exception {
		try (PtmPeer a = new PtmPeer(server)) {
			a.login(1001, "123456");
			UserInfo.userId = "1001";
			MustSentMessage m = MustSentJsonFactory.getMessage("1002", "1400000000000_1001", "{\"type\":1,\"text\":\"x\"}", "");
			a.send(m);
			a.send(m); // MyTimerTask resends with the same uniqueId
			a.next(0x81000009);
			a.next(0x81000009);
			// Both sends are acknowledged, yet the recipient holds only one pending entry, so a
			// duplicate uniqueId is not queued twice.
			assertEquals(1, server.pendingFor(1002).size());
		}
	}
}
