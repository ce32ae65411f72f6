package com.zendetro.notice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.listener.PtmListenerManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Opens the screens the app starts, as the system would, and closes them after a test. */
final class NoticeScreens {
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private NoticeScreens() {
	}

	/** The screen the app asked for last, created and shown. */
	static <T extends Activity> T next(Class<T> type) {
		Intent intent = started();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** What the app asked the system to start last. */
	static Intent started() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	static void result(Activity caller, Intent request, Activity finished) {
		Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** What the screen shows. */
	static String texts(Activity activity) {
		return AppTestSupport.visibleTexts(activity.getWindow().getDecorView());
	}

	/** What row i of the list shows (header rows counted), whether scrolled into sight or not. */
	static String row(ListView lv, int i) {
		return AppTestSupport.visibleTexts(lv.getAdapter().getView(i, null, lv));
	}

	/** The first row (header rows counted) showing the text, or -1. */
	static int find(ListView lv, String text) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (row(lv, i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static void tap(ListView lv, int i) {
		View row = lv.getAdapter().getView(i, null, lv);
		lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
	}

	/** Stops and destroys the screens a test opened; drops the listeners left registered. */
	static void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the app
			}
		}
		opened.clear();
		PtmListenerManager.getCIMListeners().clear();
	}
}
