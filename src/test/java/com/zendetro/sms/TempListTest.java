package com.zendetro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SendSMSActivity;
import com.zendetro.SystemNoticeActivity;
import com.zendetro.TempListActivity;
import com.zendetro.db.dao.SystemNoticeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The combined list: SMS conversations and call log synced from the server, received notices. */
@RunWith(RobolectricTestRunner.class)
public class TempListTest extends HomeTestBase {

	@Test
	public void smsConversationsCallLogAndNoticesOpenTheirRows() throws Exception {
		// SMS conversations: the sync loads the server's into the PC tab
		Screens.entry(home, "消息列表");
		TempListActivity sms = Screens.next(TempListActivity.class);
		final ListView conversations = (ListView) sms.findViewById(R.id.lv_temp);
		sms.findViewById(R.id.iv_sync).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> conversations.getCount() == 1, 10000));
		assertTrue(Screens.row(conversations, 0).contains("赵敏"));
		Screens.tap(conversations, 0);
		SendSMSActivity conversation = Screens.next(SendSMSActivity.class);
		assertTrue(Screens.texts(conversation).contains("赵总您好，合同已寄出。\n"));
		assertTrue(Screens.texts(conversation).contains("收到，谢谢。\n"));
		assertEquals(View.GONE, conversation.findViewById(R.id.ll_bottom).getVisibility()); // read only

		// the call log: the sync leaves the PC tab shown; the phone tab's row calls the number
		Screens.entry(home, "通话列表");
		TempListActivity calls = Screens.next(TempListActivity.class);
		final ListView log = (ListView) calls.findViewById(R.id.lv_temp);
		calls.findViewById(R.id.iv_sync).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> Screens.find(log, "李娜") == 0, 10000));
		// the call's date and duration as the server holds them
		assertTrue(Screens.row(log, 0).contains("2024-05-06 14:02\n00:30s"));
		calls.findViewById(R.id.bn_mobile).performClick();
		int zhao = Screens.find(log, "赵敏");
		Screens.tap(log, zhao);
		Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000101", call.getDataString());

		// received notices, as the notice notification opens them
		new SystemNoticeDao(home).insertNotice("放假通知", "周五下午放假", "2024-05-08 10:00", 1003, "1001");
		TempListActivity notices = Screens.open(TempListActivity.class,
				new Intent(home, TempListActivity.class).putExtra("position", 2)).get();
		ListView received = (ListView) notices.findViewById(R.id.lv_temp);
		Screens.tap(received, Screens.find(received, "放假通知"));
		String notice = Screens.texts(Screens.next(SystemNoticeActivity.class));
		assertTrue(notice.contains("周五下午放假") && notice.contains("发布人: 王强"));
	}
}
