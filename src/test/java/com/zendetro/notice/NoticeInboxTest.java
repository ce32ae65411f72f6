package com.zendetro.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.PtmPeer;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.ShowSystemNoticeActivity;
import com.zendetro.SystemNoticeActivity;
import com.zendetro.ui.MyCallLogListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The inbox and outbox of notices, paged from the server, and the read receipt. */
@RunWith(RobolectricTestRunner.class)
public class NoticeInboxTest extends HomeTestBase {

	@Test
	public void inboxLoadsNewerAndOlderMarksReadAndOutboxShowsReadCounts() throws Exception {
		ShowSystemNoticeActivity inbox;
		final MyCallLogListView lv;
		try (PtmPeer wang = new PtmPeer(server, 1003, "abc123")) {
			for (int i = 1; i <= 10; i++) {
				wang.sendNotice("例会" + i, "周一例会", 1001);
			}
			// the app has had the ten pushes (each replaces the notification) before the inbox opens
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(AppTestSupport.pumpUntil(() -> Shadows.shadowOf(nm).getAllNotifications().stream()
					.anyMatch(n -> "例会10".equals(n.extras.getString("android.title"))), 10000));

			Screens.entry(home, "通知");
			inbox = Screens.next(ShowSystemNoticeActivity.class);
			lv = (MyCallLogListView) inbox.findViewById(R.id.lv);
			// a page of 10 (pull-down header and bottom bar around it), the old notice not yet
			assertTrue(AppTestSupport.pumpUntil(() -> lv.getCount() == 12, 10000));
			assertTrue(Screens.row(lv, 1).contains("发布人: 王强"));
			assertEquals(-1, Screens.find(lv, "五一假期安排"));

			// scrolled to the bottom: the next older page
			lv.setSelection(lv.getCount() - 1);
			AppTestSupport.pumpUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1, 2000);
			lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(AppTestSupport.pumpUntil(() -> lv.getCount() == 13, 10000));
			assertTrue(Screens.row(lv, 11).contains("五一假期安排"));

			// a newer notice (a later second) is pushed while the inbox is open: it tops the list
			Thread.sleep(1100);
			wang.sendNotice("新制度", "考勤新制度", 1001);
			assertTrue(AppTestSupport.pumpUntil(() -> Screens.row(lv, 1).contains("新制度"), 10000));
			assertFalse(Shadows.shadowOf(nm).getAllNotifications().stream()
					.anyMatch(n -> "新制度".equals(n.extras.getString("android.title"))));

			// pull-down: nothing newer
			while (lv.getFirstVisiblePosition() > 0) {
				lv.scrollListBy(-200);
			}
			long t = SystemClock.uptimeMillis();
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
			assertTrue(AppTestSupport.pumpUntil(() -> "已经是最新的了！".equals(AppTestSupport.latestToast()), 10000));

			// opening it sends the read receipt; the server counts 1001 as a reader
			Screens.tap(lv, 1);
			SystemNoticeActivity shown = Screens.next(SystemNoticeActivity.class);
			assertTrue(Screens.texts(shown).contains("考勤新制度"));
			assertTrue(AppTestSupport.pumpUntil(() -> server.data.notices().stream().anyMatch(n -> "新制度".equals(
					n.optString("title")) && n.optJSONArray("read").toString().equals("[1001]")), 5000));
		}

		// the outbox: the notice 1001 sent, one of its two recipients has read it
		inbox.findViewById(R.id.iv_sender_top).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> Screens.find(lv, "销售周报") == 1, 10000));
		assertTrue(Screens.row(lv, 1).contains("1人已读,1人未读"));
	}
}
