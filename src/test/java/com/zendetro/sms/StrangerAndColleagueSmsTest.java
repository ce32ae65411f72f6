/*
 * Drives the two chat screens that send SMS: ClientSMSActivity for a number with no client record
 * and StructureSMSActivity for a colleague loaded through StructureDao. Each screen sends first
 * through the server gateway, then through the phone's own SmsManager after tv_normal is tapped.
 * Gateway sends are checked in server.data.sentSms and by the row's state icon. Phone sends are
 * read back from Robolectric's ShadowSmsManager, and their recorded sent PendingIntents are fired
 * by hand to play each send result. beforeLogin registers the stubbed isms service so that
 * SmsManager can send at all.
 */
package com.zendetro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.ClientSMSActivity;
import com.zendetro.HomeTestBase;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.StructureSMSActivity;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

/** SMS with a stranger's number and with a colleague, through the gateway or the phone's own SMS. */
@RunWith(RobolectricTestRunner.class)
public class StrangerAndColleagueSmsTest extends HomeTestBase {

	@Override
	protected void beforeLogin() throws Exception {
		// Registers the proxy isms binder before any step reaches SmsManager, which looks the
		// service up under that name.
		SmsScreens.addPhoneSmsService();
	}

	/**
	 * The same two clicks serve both channels; which one is used depends on whether tv_normal was
	 * tapped earlier on that screen.
	 */
	private void send(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.sms_et_chat)).setText(text);
		screen.findViewById(R.id.sms_bn_send).performClick();
	}

	private ShadowSmsManager.TextSmsParams lastPhoneSms() {
		// ShadowSmsManager keeps only the newest sent text's params, so each read must follow the
		// send it checks before another send overwrites it.
		return Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void strangerThroughGatewayThenPhoneWithSendReceipt() throws Exception {
		// a number from the call log that is no client
		TreeNode stranger = new TreeNode();
		// Only id and mobile are set; the screen must address the message to this mobile, as the
		// check on the sent "to" field shows.
		stranger.setId("0");
		stranger.setMobile("13512345678");
		ClientSMSActivity screen = Screens.open(ClientSMSActivity.class,
				new Intent(home, ClientSMSActivity.class).putExtra("node", stranger)).get();
		final ListView lv = (ListView) screen.findViewById(R.id.lv_msg);

		send(screen, "您好，我是张伟");
		// The gateway send is asynchronous, so the test polls until the fake server has recorded
		// exactly one message.
		assertTrue(AppTestSupport.pumpUntil(() -> server.data.sentSms.size() == 1, 10000));
		assertEquals("13512345678", server.data.sentSms.get(0).getString("to"));
		// stateIcon reads 0 while no icon is set; the sent drawable appears only once the
		// gateway's answer has been handled.
		assertTrue(AppTestSupport.pumpUntil(
				() -> SmsScreens.stateIcon(lv, 0) == R.drawable.contact_messagestate_sent_xhdpi, 10000));
		assertTrue(Screens.row(lv, 0).contains("您好，我是张伟"));

		// the phone's own SMS, in a later second; each SIM's send receipt marks its own row (sent,
		// then one that failed), also when the second is sent before the first receipt comes
		Thread.sleep(1100);
		// From here on, sends on this screen go through SmsManager instead of the gateway.
		screen.findViewById(R.id.tv_normal).performClick();

		send(screen, "方便回电话吗");
		assertEquals("13512345678", lastPhoneSms().getDestinationAddress());
		// Kept now because the next send replaces the recorded params; firing it after the second
		// send checks that a late receipt still finds its own row and not the newest one.
		PendingIntent first = lastPhoneSms().getSentIntent();
		Thread.sleep(1100);
		send(screen, "在吗");
		// RESULT_OK on the first phone message should mark row 1 as sent; row 0 is the gateway
		// message.
		first.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		assertTrue(AppTestSupport.pumpUntil(
				() -> SmsScreens.stateIcon(lv, 1) == R.drawable.contact_messagestate_sent_xhdpi, 10000));
		// The second message's intent reports a radio-off error, which must show on row 2 as the
		// no-service icon.
		lastPhoneSms().getSentIntent().send(RuntimeEnvironment.getApplication(), SmsManager.RESULT_ERROR_RADIO_OFF, null);
		assertTrue(AppTestSupport.pumpUntil(
				() -> SmsScreens.stateIcon(lv, 2) == R.drawable.contact_messagestate_noservice_xhdpi, 10000));
		// Phone sends never reach the gateway, so the server still holds only the first message.
		assertEquals(1, server.data.sentSms.size());
	}

	@Test
	public void colleagueThroughGatewayAndPhone() throws Exception {
		// Loads node 1002 from the local structure data, so the screen gets its stored name and
		// mobile, shown in the header as name(mobile).
		TreeNode li = new StructureDao(home).findNodeByid("1002");
		StructureSMSActivity screen = Screens.open(StructureSMSActivity.class,
				new Intent(home, StructureSMSActivity.class).putExtra("node", li)).get();
		final ListView lv = (ListView) screen.findViewById(R.id.lv_msg);
		assertTrue(Screens.texts(screen).contains("李娜(13800001002)"));

		send(screen, "下午三点开会");
		assertTrue(AppTestSupport.pumpUntil(() -> server.data.sentSms.size() == 1, 10000));
		assertEquals("13800001002", server.data.sentSms.get(0).getString("to"));
		// The gateway text gets "1001:" before the typed words, while the phone SMS further down
		// carries the words alone.
		assertEquals("1001:下午三点开会", server.data.sentSms.get(0).getString("text"));
		assertTrue(AppTestSupport.pumpUntil(
				() -> SmsScreens.stateIcon(lv, 0) == R.drawable.contact_messagestate_sent_xhdpi, 10000));
		assertTrue(Screens.row(lv, 0).contains("下午三点开会"));

		Thread.sleep(1100);
		screen.findViewById(R.id.tv_normal).performClick();
		send(screen, "收到请回复");
		assertEquals("13800001002", lastPhoneSms().getDestinationAddress());
		assertEquals("收到请回复", lastPhoneSms().getText());
		// No receipt is fired for this send, so only the new second row and its text are checked,
		// not its state icon.
		assertTrue(AppTestSupport.pumpUntil(() -> lv.getCount() == 2, 5000));
		assertTrue(Screens.row(lv, 1).contains("收到请回复"));
	}
}
