/*
 * User 1002 logs in, goes from the 通知 entry to the send screen, picks user 1001's node under 总公司
 * and 销售部, and sends a notice. The test waits until the stub server holds that notice as pending
 * for 1001. After all screens close and services stop, 1001 logs in on the same app. The notice
 * must then be stored by SystemNoticeDao and posted as a notification titled with the notice's
 * title. The notification's intent must open TempListActivity with the notice listed.
 */
package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.MainFragmentActivity;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SendSystemNoticeActivity;
import com.zendetro.ShowSystemNoticeActivity;
import com.zendetro.TempListActivity;
import com.zendetro.db.dao.SystemNoticeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a notice sent to a colleague who is offline waits at the server and is notified at their login. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDuringLoginTest extends AppTestBase {

	@Test
	public void noticeIsStoredAndNotified() throws Exception {
		// 李娜 sends 张伟 (offline) a notice from the app
		MainFragmentActivity li = AppTestSupport.login("1002", "123456");
		Screens.entry(li, "通知");
		// ShowSystemNoticeActivity is taken from the intent the 通知 entry started; its sender icon
		// leads to the send screen.
		Screens.next(ShowSystemNoticeActivity.class).findViewById(R.id.iv_sender).performClick();
		SendSystemNoticeActivity send = Screens.next(SendSystemNoticeActivity.class);
		Screens.pickRecipient(send, "总公司", "销售部", "张伟");
		((EditText) send.findViewById(R.id.et_title)).setText("放假通知");
		((EditText) send.findViewById(R.id.et_content)).setText("周五下午放假");
		send.findViewById(R.id.bn_send).performClick();
		// This waits on the server side, because the recipient has no connection yet and nothing
		// reaches the phone.
		assertTrue(AppTestSupport.pumpUntil(() -> !server.pendingFor(1001).isEmpty(), 5000));

		// the app is closed; 张伟 logs in on it
		Screens.closeAll();
		AppTestSupport.stopServices();
		MainFragmentActivity home = AppTestSupport.login("1001", "123456");
		// Only the first stored notice and the first notification are checked, so the test relies
		// on this notice being first in both.
		assertEquals("周五下午放假", new SystemNoticeDao(home).findAll().get(0).getContent());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("放假通知", shadowOf(notification).getContentTitle().toString());
		// The content PendingIntent is unwrapped to its saved Intent and replayed into
		// TempListActivity, the screen a tap on the notification would open.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TempListActivity.class.getName(), open.getComponent().getClassName());
		ListView notices = (ListView) Screens.open(TempListActivity.class, open).get().findViewById(R.id.lv_temp);
		assertTrue(Screens.row(notices, 0).contains("放假通知"));
	}
}
