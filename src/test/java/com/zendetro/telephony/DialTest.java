/*
 * Tests dialing a colleague from the dial pad. press types digits by finding buttons by their
 * labels, the erase key removes the last one, and the call key starts a Linphone call and opens
 * the in-call screen with the colleague's number, name and avatar. After a simulated answer the
 * test turns on the speaker, shows the numpad and sends one DTMF key. Hanging up must leave no
 * calls and finish the screen.
 */
package com.zendetro.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.LinphoneManager;
import com.zendetro.MyInCallActivity;
import com.zendetro.MyTelphonyActivity;
import com.zendetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialTest extends AppTestBase {

	/** Presses the keys of a dial pad (Numpad) by their labels. */
	static void press(View pad, String keys) {
		// Each character is looked up by label and clicked in order; a key with no matching button
		// gives null and fails with a NullPointerException.
		for (char key : keys.toCharArray()) {
			find(pad, String.valueOf(key)).performClick();
		}
	}

	/**
	 * Depth-first search for the first Button whose text equals the label; null when nothing in
	 * the tree matches.
	 */
	private static View find(View view, String label) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void dialPadCallsColleagueAndHangUpClosesCallScreen() throws Exception {
		// The md5 given to user 1002 matches no photo on the server, so the in-call screen must
		// fall back to the bundled female drawable.
		server.data.user(1002).put("md5", "nosuchavatar");// 李娜's photo is missing on the server
		MyTelphonyActivity dial = TelSupport.registered(TelSupport.home());
		press(dial.findViewById(R.id.mydialer), "80029");
		// Erase drops the trailing 9 typed above, leaving 8002 in the address field.
		dial.findViewById(R.id.myerase).performClick();
		assertEquals("8002", ((TextView) dial.findViewById(R.id.myadress)).getText().toString());
		dial.findViewById(R.id.mycall).performClick();

		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall call = lc.getCurrentCall();
		assertEquals("8002", call.getRemoteAddress().getUserName());
		MyInCallActivity screen = TelSupport.next(MyInCallActivity.class);
		assertEquals("8002", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
		assertEquals("李娜", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
		ImageView avatar = (ImageView) screen.findViewById(R.id.circle_imageview);
		// The avatar is set asynchronously, so the test polls before reading which resource it was
		// created from.
		assertTrue("avatar", AppTestSupport.pumpUntil(() -> avatar.getDrawable() != null, 5000));
		assertEquals(R.drawable.female, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		lc.simulateRemoteAnswer(call);
		screen.findViewById(R.id.bn_speaker).performClick();
		assertTrue(lc.isSpeakerEnabled());
		View numpad = screen.findViewById(R.id.numpad);
		// bn_hide toggles the numpad, which must be visible before a key can be pressed on it.
		screen.findViewById(R.id.bn_hide).performClick();
		assertEquals(View.VISIBLE, numpad.getVisibility());
		press(numpad, "1");// a DTMF tone into the call

		screen.findViewById(R.id.bn_hangup).performClick();
		// Hang-up ends the only call, so the core's call count drops to 0 and the in-call screen
		// finishes.
		assertEquals(0, lc.getCallsNb());
		assertTrue(screen.isFinishing());
	}
}
