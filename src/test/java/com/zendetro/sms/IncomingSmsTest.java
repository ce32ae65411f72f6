package com.zendetro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.ClientSMSNewActivity;
import com.zendetro.HomeTestBase;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.StructureSMSActivity;
import com.zendetro.utils.ContentValues;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** An SMS that reaches the phone, or the company's gateway, is stored, notified and opens its conversation. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest extends HomeTestBase {

	/**
	 * The phone receives an SMS (GSM SMS-DELIVER, UCS-2 text), as the radio hands it to the system: a
	 * long one comes as one PDU a part, all in one broadcast.
	 */
	private static void phoneReceives(String from, String... parts) throws Exception {
		Object[] pdus = new Object[parts.length];
		for (int p = 0; p < parts.length; p++) {
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
			String digits = from.length() % 2 == 0 ? from : from + "F";
			for (int i = 0; i < digits.length(); i += 2) {
				pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
			}
			byte[] body = parts[p].getBytes(StandardCharsets.UTF_16BE);
			pdu.write(new byte[] { 0x00, 0x08, 0x42, 0x50, 0x60, 0x01, 0x00, 0x00, 0x23, (byte) body.length });
			pdu.write(body);
			pdus[p] = pdu.toByteArray();
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", pdus).putExtra("format", "3gpp"));
	}

	@Test
	public void longSmsInPartsIsOneMessage() throws Exception {
		phoneReceives("13800001002", "周四上午九点在三楼会议室讨论下季度预算，", "请各部门带上报表。");
		Intent open = SmsScreens.opens(SmsScreens.notification("周四上午九点在三楼会议室讨论下季度预算，请各部门带上报表。"));
		String shown = Screens.texts(Screens.open(StructureSMSActivity.class, open).get());
		assertTrue(shown.contains("周四上午九点在三楼会议室讨论下季度预算，请各部门带上报表。"));
	}

	@Test
	public void colleagueClientAndGatewaySmsAreNotifiedAndOpenTheirConversation() throws Exception {
		// from a colleague's phone
		phoneReceives("13800001002", "下午开会");
		Intent open = SmsScreens.opens(SmsScreens.notification("下午开会"));
		assertEquals(StructureSMSActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<StructureSMSActivity> li = Screens.open(StructureSMSActivity.class, open);
		assertTrue(Screens.texts(li.get()).contains("下午开会"));
		li.pause().stop().destroy();

		// relayed by the SMS gateway's number, with the colleague's id
		phoneReceives(ContentValues.SMS_CAT, "1002:明天见");
		open = SmsScreens.opens(SmsScreens.notification("明天见"));
		String shown = Screens.texts(Screens.open(StructureSMSActivity.class, open).get());
		assertTrue(shown.contains("李娜") && shown.contains("下午开会") && shown.contains("明天见"));

		// from the client 赵敏's phone: her conversation, not the stranger screen
		phoneReceives("13700000101", "合同收到了");
		open = SmsScreens.opens(SmsScreens.notification("合同收到了"));
		assertEquals(ClientSMSNewActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<ClientSMSNewActivity> zhao = Screens.open(ClientSMSNewActivity.class, open);
		final ListView lv = (ListView) zhao.get().findViewById(R.id.lv_msg);
		assertTrue(Screens.row(lv, 1).contains("合同收到了"));

		// while her conversation is open: shown in it at once, no notification
		phoneReceives("13700000101", "周五前付款");
		assertTrue(AppTestSupport.pumpUntil(() -> lv.getCount() == 3, 5000));
		assertTrue(Screens.row(lv, 2).contains("周五前付款"));
		assertTrue(Shadows.shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().stream().noneMatch(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT)
						.toString().equals("周五前付款")));
		zhao.pause().stop().destroy();

		// her answer to the company's gateway, pushed by the server (0xF025)
		server.receiveSms("13700000101", 1001, "好的，周五见", "2024-05-08 10:00:00");
		open = SmsScreens.opens(SmsScreens.notification("好的，周五见"));
		assertEquals("101", ((com.zendetro.domain.TreeNode) open.getSerializableExtra("node")).getId());
	}
}
