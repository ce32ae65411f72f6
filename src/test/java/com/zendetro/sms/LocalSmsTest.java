/*
 * Tests the phone's own SMS path, with a phone SMS service added before login. The first test
 * opens SendSMSActivity for stored node 1002, checks the header shows its name and number, sends
 * through SmsManager, and waits for the message row. The second test registers PhoneInbox under
 * the sms and com.android.contacts authorities and taps 手机短信 on the home screen. It then picks the
 * only thread from the dialog and waits for SMSListActivity to show both of the thread's messages.
 */
package com.zendetro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.PhoneProvider;
import com.zendetro.R;
import com.zendetro.SMSListActivity;
import com.zendetro.Screens;
import com.zendetro.SendSMSActivity;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The phone's own SMS with a contact, and a thread of the phone's SMS inbox. */
@RunWith(RobolectricTestRunner.class)
public class LocalSmsTest extends HomeTestBase {

	/**
	 * This hook runs before login, so the phone SMS service exists by the time the home screen is
	 * up.
	 */
	@Override
	protected void beforeLogin() throws Exception {
		SmsScreens.addPhoneSmsService();
	}

	@Test
	public void contactConversationSendsByThePhone() throws Exception {
		TreeNode li = new StructureDao(home).findNodeByid("1002");
		SendSMSActivity screen = Screens.open(SendSMSActivity.class,
				new Intent(home, SendSMSActivity.class).putExtra("node", li)).get();
		assertTrue(Screens.texts(screen).contains("李娜\n13800001002"));

		((EditText) screen.findViewById(R.id.et_chat)).setText("晚上一起吃饭");
		screen.findViewById(R.id.bn_send).performClick();
		// The shadow records the last sendTextMessage call; its destination shows the message went
		// out through the phone's SmsManager.
		assertEquals("13800001002", Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getDestinationAddress());
		final ListView lv = (ListView) screen.findViewById(R.id.lv_sms_info);
		// The row is polled for, since the list may fill after the send returns.
		assertTrue(AppTestSupport.pumpUntil(() -> lv.getCount() == 1, 5000));
		assertTrue(Screens.row(lv, 0).contains("晚上一起吃饭"));
	}

	@Test
	public void phoneInboxThreadChosenOnTheHomeScreen() throws Exception {
		// One PhoneInbox class backs both authorities. For contacts it returns an empty cursor, so
		// no display name is found for the sender.
		Robolectric.buildContentProvider(PhoneInbox.class).create("sms");
		Robolectric.buildContentProvider(PhoneInbox.class).create("com.android.contacts");

		Screens.entry(home, "手机短信");
		assertTrue(AppTestSupport.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog threads = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog row joins the thread's address and snippet with a full-width colon.
		assertEquals("10086：本月话费 58 元", threads.getListView().getAdapter().getItem(0));
		// Clicking the only row opens that thread; the next started activity must be
		// SMSListActivity.
		Shadows.shadowOf(threads).clickOnItem(0);

		final SMSListActivity thread = Screens.next(SMSListActivity.class);
		assertTrue(AppTestSupport.pumpUntil(() -> Screens.texts(thread).contains("本月话费 58 元"), 5000));
		assertTrue(Screens.texts(thread).contains("查询话费"));
	}

	/** The phone's SMS store (content://sms) with one thread, and no contacts. */
	public static class PhoneInbox extends PhoneProvider {
		/**
		 * Holds two rows of thread 7 from 10086, 60000 ms apart. The earlier row has read set to
		 * 1; the later row is unread and matches the conversation snippet.
		 */
		private static final Object[][] SMS = { // thread_id, address, date, read, body, type
				{ 7, "10086", 1715000000000L, 1, "查询话费", 2 }, { 7, "10086", 1715000060000L, 0, "本月话费 58 元", 1 } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any path ending in conversations gets the thread summary: thread 7, two messages,
			// and the newer body as the snippet.
			if (uri.getPath() != null && uri.getPath().endsWith("conversations")) {
				MatrixCursor c = new MatrixCursor(new String[] { "thread_id", "msg_count", "snippet" });
				c.addRow(new Object[] { 7, 2, "本月话费 58 元" });
				return c;
			}
			// Other queries get a cursor shaped by the caller's projection, or a single
			// display_name column when there is none. Only the sms authority adds rows, so contact
			// lookups come back empty.
			MatrixCursor c = new MatrixCursor(projection == null ? new String[] { "display_name" } : projection);
			if ("sms".equals(uri.getAuthority())) {
				for (Object[] sms : SMS) {
					Object[] row = new Object[c.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						// Each requested column is copied from the SMS row by its position in this
						// fixed name list. The projection may therefore name only these six
						// columns.
						row[i] = sms[java.util.Arrays.asList("thread_id", "address", "date", "read", "body", "type")
								.indexOf(c.getColumnName(i))];
					}
					c.addRow(row);
				}
			}
			return c;
		}
	}
}
