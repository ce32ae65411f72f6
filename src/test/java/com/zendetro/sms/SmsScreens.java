package com.zendetro.sms;

import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.zendetro.AppTestSupport;
import com.zendetro.R;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;

/** The SMS screens' list gestures and state icons, the notifications the app posts, the phone's SMS service. */
final class SmsScreens {
	private SmsScreens() {
	}

	/** The send-state icon of SMS row i (0 when none). */
	static int stateIcon(ListView lv, int i) {
		ImageView state = (ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv_state);
		return state.getDrawable() == null ? 0 : Shadows.shadowOf(state.getDrawable()).getCreatedFromResId();
	}

	/** The finger scrolls the list back to its top, pulls it down further and lets go. */
	static void pullDown(final ListView lv) throws Exception {
		AppTestSupport.pumpUntil(() -> {
			lv.scrollListBy(-500);
			return lv.getFirstVisiblePosition() == 0;
		}, 2000);

		long t = SystemClock.uptimeMillis();

		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** The list is scrolled to its last row and stops there. */
	static void scrollToBottom(final ListView lv, AbsListView.OnScrollListener listener) throws Exception {
		lv.setSelection(lv.getCount() - 1);
		AppTestSupport.pumpUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1, 2000);
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The notification showing the text, once the app has posted it. */
	static Notification notification(final String text) throws Exception {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] found = new Notification[1];
		assertTrue("no notification " + text, AppTestSupport.pumpUntil(() -> {
			for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
				if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					found[0] = n;
					return true;
				}
			}
			return false;
		}, 10000));
		return found[0];
	}

	/** The screen a notification opens when tapped. */
	static Intent opens(Notification n) {
		return Shadows.shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * The phone's SMS service ("isms"), which Robolectric lacks; SmsManager asks it only for the
	 * subscription that sends, and a GSM phone (splitting a text); sending stays Robolectric's, which records it.
	 */
	static void addPhoneSmsService() {
		final Binder binder = new Binder();
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getName().equals("getPreferredSmsSubscription") ? (Object) 1
						: method.getReturnType() == boolean.class ? (Object) false : null);

		binder.attachInterface(sms, ISms.class.getName());
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}
}
