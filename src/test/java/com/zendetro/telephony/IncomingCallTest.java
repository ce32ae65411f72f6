/*
 * Simulates two incoming SIP calls and checks the ringing screen for each. The screen must show
 * the caller's name and number. Dragging its slider onto the answer button must answer the call
 * and open the in-call screen, and dragging onto the hang-up button must decline it. slide()
 * dispatches down, move and up events to the slider's parent layout, then idles the looper so that
 * the result is visible to the assertions.
 */
package com.zendetro.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendetro.AppTestBase;
import com.zendetro.LinphoneManager;
import com.zendetro.MyInCallActivity;
import com.zendetro.MyIncomingCallActivity;
import com.zendetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends AppTestBase {

	/** Drags the slider handle to the given button and lets go. */
	private static void slide(MyIncomingCallActivity screen, int toId) {
		View slider = screen.findViewById(R.id.slider_icon);
		View layout = (View) slider.getParent();
		View to = screen.findViewById(toId);
		// All three events share this y, the slider's vertical centre, so the drag is purely
		// horizontal.
		float y = slider.getTop() + slider.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The press starts at the slider's centre; the move and release follow at 100 ms and 200
		// ms.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getLeft() + slider.getWidth() / 2f, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to.getLeft() + 10, y, 0));
		// The release lands 5 px past the answer button's left edge or 20 px past the hang-up
		// button's; for example, an answer button at left 300 gives x = 305.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to.getLeft() + (toId == R.id.bn_call ? 5 : 20), y, 0));
		TelSupport.idle(0);
	}

	@Test
	public void slidingAnswersOrDeclinesIncomingCall() throws Exception {
		TelSupport.registered(TelSupport.home());
		LinphoneCore lc = LinphoneManager.getLc();

		LinphoneCall call = lc.simulateIncomingCall("8002");
		MyIncomingCallActivity ringing = TelSupport.next(MyIncomingCallActivity.class);
		assertEquals("李娜", ((TextView) ringing.findViewById(R.id.tv_incoming_name)).getText().toString());
		assertEquals("8002", ((TextView) ringing.findViewById(R.id.tv_incoming_num)).getText().toString());
		slide(ringing, R.id.bn_call);
		// StreamsRunning means the call was answered and its media is flowing.
		assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
		assertTrue(ringing.isFinishing());
		// The in-call screen must be started with the answered number in the "num" extra.
		assertEquals("8002", TelSupport.nextIntent(MyInCallActivity.class).getStringExtra("num"));

		LinphoneCall second = lc.simulateIncomingCall("8003");
		ringing = TelSupport.next(MyIncomingCallActivity.class);
		assertEquals("王强", ((TextView) ringing.findViewById(R.id.tv_incoming_name)).getText().toString());
		slide(ringing, R.id.bn_hangup);
		// A declined call is no longer among the core's calls.
		assertFalse(Arrays.asList(lc.getCalls()).contains(second));
		assertTrue(ringing.isFinishing());
	}
}
