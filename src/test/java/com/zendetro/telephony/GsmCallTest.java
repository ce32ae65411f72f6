/*
 * Checks how a registered SIP call reacts to GSM calls: the answered SIP call must be paused when
 * the phone rings, and a caller card must appear over other apps for a known number. The card must
 * then disappear on its own, and the paused call must survive the GSM call ending. The test also
 * checks that an outgoing GSM call shows its card. phoneState and the ordered broadcast both idle
 * the main looper afterwards so that receivers run before the assertions. card() finds the card
 * among the views held by Robolectric's window manager.
 */
package com.zendetro.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.LinphoneManager;
import com.zendetro.MyInCallActivity;
import com.zendetro.MyTelphonyActivity;
import com.zendetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GsmCallTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so the overlay check always reports the permission as already
		// granted.
		ShadowSettings.setCanDrawOverlays(true);// the user allowed the caller card over other apps
	}

	/**
	 * Sends ACTION_PHONE_STATE_CHANGED with the state and number as extras; number is null for
	 * OFFHOOK and IDLE below.
	 */
	private void phoneState(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Idling for zero time runs the receivers and any tasks already due without moving the
		// clock forward.
		TelSupport.idle(0);
	}

	/** The caller card shown over the phone's call screen, or null; read again while a thread removes it. */
	private View card() {
		try {
			// The card is recognised as the first held view that contains a tv_rank view.
			for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
				if (view.findViewById(R.id.tv_rank) != null) {
					return view;
				}
			}
		} catch (java.util.ConcurrentModificationException e) {
			// If the card is removed on another thread mid-loop, the iteration throws and the
			// whole lookup starts again until one pass completes.
			return card();
		}
		return null;
	}

	@Test
	public void gsmCallPausesSipCallAndKnownNumbersShowTheirCard() throws Exception {
		MyTelphonyActivity dial = TelSupport.registered(TelSupport.home());
		((TextView) dial.findViewById(R.id.myadress)).setText("8002");
		dial.findViewById(R.id.mycall).performClick();
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall sip = lc.getCurrentCall();
		lc.simulateRemoteAnswer(sip);
		ActivityController<MyInCallActivity> screen = Robolectric.buildActivity(MyInCallActivity.class,
				TelSupport.nextIntent(MyInCallActivity.class)).setup();

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13700000101");// the client 赵敏 rings
		assertEquals(LinphoneCall.State.Paused, sip.getState());
		String texts = AppTestSupport.visibleTexts(card());
		assertTrue(texts, texts.contains("赵敏") && texts.contains("13700000101") && texts.contains("客户"));
		// pumpUntil polls for up to 4000 ms, so a card that stays longer than that fails the test.
		assertTrue(AppTestSupport.pumpUntil(() -> card() == null, 4000));// gone after 3 s

		// the GSM call ends; back on the SIP call screen the paused call is kept
		screen.pause();
		// OFFHOOK then IDLE stands for the GSM call being answered and ended while the in-call
		// screen is paused.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		screen.resume();
		// The condition never holds, so this simply runs the app for 600 ms after resume.
		AppTestSupport.pumpUntil(() -> false, 600);
		// Exactly one call remains, so the paused SIP call was neither ended nor duplicated.
		assertEquals(1, lc.getCallsNb());
		assertFalse(screen.get().isFinishing());

		// an outgoing GSM call to the colleague 李娜, dialled with the 12520 prefix
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null, Activity.RESULT_OK,
				"1252013800001002", null);
		TelSupport.idle(0);
		// The dialled string is the 12520 prefix plus 13800001002, and the card must show the
		// number without that prefix.
		texts = AppTestSupport.visibleTexts(card());
		assertTrue(texts, texts.contains("李娜") && texts.contains("手机:13800001002") && texts.contains("同事"));
	}
}
