package com.zendetro.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.LinphoneManager;
import com.zendetro.LinphoneService;
import com.zendetro.MainFragmentActivity;
import com.zendetro.MyTelphonyActivity;
import com.zendetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SipLoginTest extends AppTestBase {

	private static String status(MyTelphonyActivity dial) {
		return ((TextView) dial.findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void dialScreenShowsRegistrationStateThenLogsOutAndExits() throws Exception {
		// the splash screen's server settings: SIP server and port apart
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putString("sip_ip", "203.0.113.11").putString("sip_port", "9060").commit();
		MainFragmentActivity home = TelSupport.home();
		MyTelphonyActivity dial = TelSupport.dialScreen(home);
		assertEquals("未连接", status(dial));

		dial = TelSupport.sipLogin(dial, "8001", "8001pw");
		TelSupport.idle(100);
		assertEquals("已连接", status(dial));
		LinphoneCore lc = LinphoneManager.getLc();
		assertEquals("sip:8001@203.0.113.11:9060", lc.getDefaultProxyConfig().getIdentity());

		// tapping the status registers again (frames held, so the core does not iterate meanwhile);
		// the registrar refuses the credentials this time
		ShadowChoreographer.setPaused(true);
		dial.findViewById(R.id.ll_sip_struct).performClick();
		TelSupport.idle(0);
		assertEquals("正在连接", status(dial));
		lc.removeAuthInfo(lc.findAuthInfo("8001", null, null));
		TelSupport.idle(100);
		assertEquals("连接失败", status(dial));

		// 注销 removes the account and opens the SIP login screen
		dial.findViewById(R.id.logout).performClick();
		assertEquals(0, lc.getProxyConfigList().length);
		TelSupport.nextIntent(com.zendetro.MyTelphonyLoginActivity.class);
		assertTrue(dial.isFinishing());

		// 退出 closes the dial screen and stops the SIP service
		ShadowChoreographer.setPaused(false);
		dial = TelSupport.dialScreen(home);
		dial.findViewById(R.id.exit).performClick();
		assertTrue(dial.isFinishing());
		assertEquals(LinphoneService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		AppTestSupport.stopServices();// the system ends the stopped service

		// opened again, the dial screen starts the SIP service; tapping the status registers the stored account
		dial = TelSupport.dialScreen(home);
		assertEquals("未连接", status(dial));
		assertTrue(AppTestSupport.pumpUntil(LinphoneService::isReady, 3000));
		dial.findViewById(R.id.ll_sip_struct).performClick();
		TelSupport.idle(100);
		assertEquals("已连接", status(dial));
	}
}
