package com.zendetro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zendetro.listener.PtmListenerManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Opens the screens the app starts, as the system would, reads their lists, and closes them after a test. */
public final class Screens {
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private Screens() {
	}

	/** The screen the app asked for last, created and shown. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = started();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent).get();
	}

	/** What the app asked the system to start last. */
	public static Intent started() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller;
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	public static void result(Activity caller, Intent request, Activity finished) {
		Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	/** What the screen shows. */
	public static String texts(Activity activity) {
		return AppTestSupport.visibleTexts(activity.getWindow().getDecorView());
	}

	/** What row i of the list shows (header rows counted), whether scrolled into sight or not. */
	public static String row(ListView lv, int i) {
		return AppTestSupport.visibleTexts(lv.getAdapter().getView(i, null, lv));
	}

	/** The first row (header rows counted) showing the text, or -1. */
	public static int find(ListView lv, String text) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (row(lv, i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	public static void tap(ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
	}

	/** Opens an entry of the home screen: the 其他 tab, then the row with this title. */
	public static void entry(MainFragmentActivity home, String title) {
		home.findViewById(R.id.tv_tab_other).performClick();
		ListView entries = (ListView) home.findViewById(R.id.lv_main_other);
		tap(entries, find(entries, title));
	}

	/** Picks a notice's recipient in the picker the send screen opens: the groups on the path opened, the person ticked. */
	public static void pickRecipient(Activity send, String... path) {
		send.findViewById(R.id.bn_person).performClick();
		Intent pick = started();
		Activity select = open(SelectPersonNoticeActivity.class, pick).get();
		ListView tree = (ListView) select.findViewById(R.id.lv_person);
		for (int i = 0; i < path.length - 1; i++) {
			tap(tree, find(tree, path[i]));
		}
		tree.getAdapter().getView(find(tree, path[path.length - 1]), null, tree).findViewById(R.id.cb_person).performClick();
		select.findViewById(R.id.bn_ok).performClick();
		result(send, pick, select);
	}

	/** Stops and destroys the screens a test opened; drops the listeners left registered. */
	public static void closeAll() {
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
