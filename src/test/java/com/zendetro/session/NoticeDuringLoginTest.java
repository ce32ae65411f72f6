package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.MainFragmentActivity;
import com.zendetro.PtmPeer;
import com.zendetro.TempListActivity;
import com.zendetro.db.dao.SystemNoticeDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.utils.PacketUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a notice that waits for the user at the server arrives during login and is notified. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDuringLoginTest extends AppTestBase {

	@Test
	public void noticeIsStoredAndNotified() throws Exception {
		// user 1002 sends 1001 (offline) a notice over the raw protocol
		TreeNode to = new TreeNode();
		to.setId("1001");
		to.setType(1);
		try (PtmPeer peer = new PtmPeer(server, 1002, "123456")) {
			peer.send(PacketUtils.getNotice("放假通知", "周五下午放假", "张伟", Arrays.asList(to)));
			assertTrue(AppTestSupport.pumpUntil(() -> !server.pendingFor(1001).isEmpty(), 5000));
		}

		MainFragmentActivity home = AppTestSupport.login("1001", "123456");
		assertEquals("周五下午放假", new SystemNoticeDao(home).findAll().get(0).getContent());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("放假通知", shadowOf(notification).getContentTitle().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TempListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("position", 0));
	}
}
