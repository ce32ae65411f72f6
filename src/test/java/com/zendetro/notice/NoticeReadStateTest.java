/*
 * Has a second client, logged in as 1003, send a read receipt for a notice and waits until the
 * server's stored notice lists two readers. It then walks the app from the home entry to the
 * outbox, into that notice and on to its read-state screen. There it expects both recipients to be
 * counted and named.
 */
package com.zendetro.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.PtmPeer;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.ShowSystemNoticeActivity;
import com.zendetro.SystemNoticeActivity;
import com.zendetro.SystemNoticeReadNoActivity;
import com.zendetro.packet.utils.PacketUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Who has read a notice the user sent (0xF031). */
@RunWith(RobolectricTestRunner.class)
public class NoticeReadStateTest extends HomeTestBase {

	@Test
	public void sentNoticeShowsWhoHasReadIt() throws Exception {
		// 王强 opens the notice 张伟 sent to him and to 李娜, who has read it already
		try (PtmPeer wang = new PtmPeer(server, 1003, "abc123")) {
			// The receipt names the notice by its id string. The pump below waits on the server's
			// stored data rather than on a reply packet.
			wang.send(PacketUtils.getReadReq("8a2d4f6b1c3e5a7d9f0b2c4e6a8d1f3b"));
			assertTrue(AppTestSupport.pumpUntil(() -> server.data.notices().stream().anyMatch(
					n -> "销售周报".equals(n.optString("title")) && n.optJSONArray("read").length() == 2), 5000));
		}
		// The peer is closed before the app opens the list, so the counts shown must come from
		// what the server stored.
		Screens.entry(home, "通知");
		ShowSystemNoticeActivity inbox = Screens.next(ShowSystemNoticeActivity.class);
		inbox.findViewById(R.id.iv_sender_top).performClick();
		final ListView lv = (ListView) inbox.findViewById(R.id.lv);
		assertTrue(AppTestSupport.pumpUntil(() -> Screens.find(lv, "2人已读,0人未读") == 1, 10000));

		Screens.tap(lv, 1);
		SystemNoticeActivity notice = Screens.next(SystemNoticeActivity.class);
		// The look-detail button is expected to be visible on a notice the logged-in user sent.
		// Clicking it opens the read-state screen.
		assertEquals(View.VISIBLE, notice.findViewById(R.id.iv_look_detail).getVisibility());
		notice.findViewById(R.id.iv_look_detail).performClick();
		final SystemNoticeReadNoActivity state = Screens.next(SystemNoticeReadNoActivity.class);
		final TextView tv = (TextView) state.findViewById(R.id.tv_state);
		assertTrue(AppTestSupport.pumpUntil(() -> "2人已读,0人未读".equals(tv.getText().toString()), 10000));
		String names = Screens.texts(state);
		assertTrue(names, names.contains("李娜") && names.contains("王强"));
	}
}
