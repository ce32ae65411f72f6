package com.zendetro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.ClientSMSNewActivity;
import com.zendetro.HomeTestBase;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.domain.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The SMS conversation with a client, through the company's SMS gateway, and the client's call log. */
@RunWith(RobolectricTestRunner.class)
public class ClientSmsTest extends HomeTestBase {

	/** The conversation with the public client 赵敏, as the call log opens it. */
	private ActivityController<ClientSMSNewActivity> openZhao() {
		TreeNode zhao = new ClientDao(home).findNodeByid("101");
		return Screens.open(ClientSMSNewActivity.class, new Intent(home, ClientSMSNewActivity.class)
				.putExtra("node", zhao).putExtra("isClient", "publicclient").putExtra("flag", "sms"));
	}

	@Test
	public void historyFromServerSendThroughGatewayOnEitherNumber() throws Exception {
		ActivityController<ClientSMSNewActivity> controller = openZhao();
		ClientSMSNewActivity chat = controller.get();
		final ListView lv = (ListView) chat.findViewById(R.id.lv_msg);
		assertEquals(1, lv.getCount()); // the pull-down header only

		// pull-down: the server's history (0xD0001); the home screen hands it to the open conversation
		SmsScreens.pullDown(lv);
		final Intent[] synced = new Intent[1];
		assertTrue(AppTestSupport.pumpUntil(() -> (synced[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null, 10000));
		assertEquals(13, synced[0].getIntExtra("type", 0));
		controller.newIntent(synced[0]);
		assertEquals(3, lv.getCount());
		assertTrue(Screens.row(lv, 1).contains("赵总您好，合同已寄出。"));
		assertTrue(Screens.row(lv, 2).contains("收到，谢谢。"));

		// sent through the gateway; its reply marks the bubble as sent
		((EditText) chat.findViewById(R.id.sms_et_chat)).setText("明天上午见");
		chat.findViewById(R.id.sms_bn_send).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> server.data.sentSms.size() == 1, 10000));
		assertEquals("13700000101", server.data.sentSms.get(0).getString("to"));
		assertEquals("[来自张伟(分机1001)的短信]明天上午见", server.data.sentSms.get(0).getString("text"));
		assertTrue(Screens.row(lv, 3).contains("明天上午见"));
		assertTrue(AppTestSupport.pumpUntil(
				() -> SmsScreens.stateIcon(lv, 3) == R.drawable.contact_messagestate_sent_xhdpi, 10000));

		// to the client's second number (a later second, so it is the newest message)
		Thread.sleep(1100);
		chat.findViewById(R.id.sms_send_phone).performClick();
		chat.findViewById(R.id.sms_select_group2).performClick();
		((EditText) chat.findViewById(R.id.sms_et_chat)).setText("发到另一个号码");
		chat.findViewById(R.id.sms_bn_send).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> server.data.sentSms.size() == 2, 10000));
		assertEquals("13600000101", server.data.sentSms.get(1).getString("to"));

		// long-pressed and deleted: gone from the list and the store
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(4, null, lv), 4, 4);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_delete).performClick();
		assertEquals(4, lv.getCount());

		// opened again: the latest message left
		ListView again = (ListView) openZhao().get().findViewById(R.id.lv_msg);
		assertEquals(2, again.getCount());
		assertTrue(Screens.row(again, 1).contains("明天上午见"));
	}

	@Test
	public void callLogTabLoadsTheClientsCallsAndCallsBack() throws Exception {
		ClientSMSNewActivity chat = openZhao().get();
		chat.findViewById(R.id.three).performClick();
		final ListView calls = (ListView) chat.findViewById(R.id.lv_temp);
		SmsScreens.pullDown(calls);
		assertTrue(AppTestSupport.pumpUntil(() -> Screens.find(calls, "13700000101") == 1, 10000));
		assertEquals(-1, Screens.find(calls, "13512345678")); // another number's call

		Screens.tap(calls, 1);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.call).performClick();
		Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000101", call.getDataString());
	}
}
