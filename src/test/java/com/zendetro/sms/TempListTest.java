package com.zendetro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.MainFragmentActivity;
import com.zendetro.R;
import com.zendetro.SendSMSActivity;
import com.zendetro.SystemNoticeActivity;
import com.zendetro.TempListActivity;
import com.zendetro.db.dao.SystemNoticeDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.StubServer;

/** J11: the combined list: SMS conversations and call log synced from the server, received notices. */
@RunWith(RobolectricTestRunner.class)
public class TempListTest {

	private StubServer server;
	private MainFragmentActivity home;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		server.data.conf.put("bind_check", 2);
		home = AppTestSupport.login("1001", "123456");
	}

	@After
	public void tearDown() throws Exception {
		SmsScreens.closeAll();
		AppTestSupport.stopServices();
		server.stop();
	}

	@Test
	public void smsConversationsCallLogAndNoticesOpenTheirRows() throws Exception {
		// SMS conversations: the sync loads the server's into the PC tab
		home.findViewById(R.id.bn_main_sms_list).performClick();
		TempListActivity sms = SmsScreens.next(TempListActivity.class);
		final ListView conversations = (ListView) sms.findViewById(R.id.lv_temp);
		sms.findViewById(R.id.iv_sync).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> conversations.getCount() == 1, 10000));
		assertTrue(SmsScreens.row(conversations, 0).contains("赵敏"));
		SmsScreens.tap(conversations, 0);
		SendSMSActivity conversation = SmsScreens.next(SendSMSActivity.class);
		assertTrue(SmsScreens.texts(conversation).contains("赵总您好，合同已寄出。\n"));
		assertTrue(SmsScreens.texts(conversation).contains("收到，谢谢。\n"));
		assertEquals(View.GONE, conversation.findViewById(R.id.ll_bottom).getVisibility()); // read only

		// the call log: the sync leaves the PC tab shown; the phone tab's row calls the number
		home.findViewById(R.id.bn_main_sms_calllog).performClick();
		TempListActivity calls = SmsScreens.next(TempListActivity.class);
		final ListView log = (ListView) calls.findViewById(R.id.lv_temp);
		calls.findViewById(R.id.iv_sync).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> SmsScreens.find(log, "李娜") == 0, 10000));
		calls.findViewById(R.id.bn_mobile).performClick();
		int zhao = SmsScreens.find(log, "赵敏");
		SmsScreens.tap(log, zhao);
		Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000101", call.getDataString());

		// received notices, as the notice notification opens them
		new SystemNoticeDao(home).insertNotice("放假通知", "周五下午放假", "2024-05-08 10:00", 1003, "1001");
		TempListActivity notices = SmsScreens.open(TempListActivity.class,
				new Intent(home, TempListActivity.class).putExtra("position", 2)).get();
		ListView received = (ListView) notices.findViewById(R.id.lv_temp);
		SmsScreens.tap(received, SmsScreens.find(received, "放假通知"));
		assertTrue(SmsScreens.texts(SmsScreens.next(SystemNoticeActivity.class)).contains("周五下午放假"));
	}
}
