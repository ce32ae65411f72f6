package com.zendetro.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.ChatNewActivity1;
import com.zendetro.MainFragmentActivity;
import com.zendetro.PtmPeer;
import com.zendetro.R;
import com.zendetro.domain.TreeNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * This phone, logged in and on the home screen. It plays the system's part for the chat screen
 * (singleTop: an intent for the open chat goes to its onNewIntent) and keeps the other screens
 * the app started.
 */
class Phone {
	final MainFragmentActivity home;
	ActivityController<ChatNewActivity1> chat;
	final List<Intent> started = new ArrayList<>();

	Phone(String userId, String password) throws Exception {
		home = AppTestSupport.login(userId, password);
	}

	boolean pump(BooleanSupplier done, long ms) throws Exception {
		return AppTestSupport.pumpUntil(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (chat != null && intent.getComponent() != null
						&& intent.getComponent().getClassName().equals(ChatNewActivity1.class.getName())) {
					chat.newIntent(intent);
				} else {
					started.add(intent);
				}
			}
			return done.getAsBoolean();
		}, ms);
	}

	/** Waits, playing this phone, for the peer to get a frame of this command; its JSON body. */
	org.json.JSONObject await(PtmPeer peer, int cmd) throws Exception {
		org.json.JSONObject[] got = new org.json.JSONObject[1];
		if (!pump(() -> {
			try {
				return (got[0] = peer.take(cmd)) != null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 15000)) {
			throw new AssertionError(peer + " got no 0x" + Integer.toHexString(cmd));
		}
		return got[0];
	}

	/** The next chat message the peer gets, read notices (type 100) skipped: its first element. */
	org.json.JSONObject message(PtmPeer peer) throws Exception {
		org.json.JSONObject part;
		do {
			part = await(peer, 0x01000009).getJSONArray("message").getJSONObject(0);
		} while (part.optInt("type") == 100);
		return part;
	}

	/** Long-presses a row of a list as laid out on screen; returns the popup menu that opened. */
	static View longPress(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()),
				position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The position of the first row showing this text, or -1. */
	static int position(android.widget.AbsListView list, String text) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (AppTestSupport.visibleTexts(rows.get(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the colleague's row in the home screen's directory, opening groups on the way. */
	ChatNewActivity1 open(String colleagueId) throws Exception {
		home.findViewById(R.id.tv_tab_structure).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_main_structure);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TreeNode node = (TreeNode) list.getAdapter().getItem(i);
			if (colleagueId.equals(node.getId()) || (node.getType() == 0 && !node.isExpanded())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				if (node.getType() != 0) {
					break;
				}
				i = -1;
			}
		}
		chat = Robolectric.buildActivity(ChatNewActivity1.class, next(ChatNewActivity1.class)).setup();
		return chat.get();
	}

	/** The next screen the app started of this class (the system would open it now). */
	Intent next(Class<?> screen) throws Exception {
		return next(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()), screen.getSimpleName());
	}

	Intent next(java.util.function.Predicate<Intent> wanted, String what) throws Exception {
		Intent[] found = new Intent[1];
		pump(() -> {
			for (Intent i : started) {
				if (wanted.test(i)) {
					started.remove(found[0] = i);
					return true;
				}
			}
			return false;
		}, 5000);
		if (found[0] == null) {
			throw new AssertionError(what + " not started; started: " + started);
		}
		return found[0];
	}

	/** Taps the view showing exactly this text under root. */
	static void click(View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				click(group.getChildAt(i), text);
			}
		}
	}

	/** Taps an item of the dialog shown last. */
	static void clickInDialog(String text) {
		click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Leaves the chat and the home screen (their listeners and the open-chat flags are static). */
	void close() {
		if (chat != null) {
			chat.pause().stop().destroy();
		}
		com.zendetro.listener.PtmListenerManager.removeMessageListener(home);
	}

	/** The rows of a list as the list would draw them. */
	static List<View> rows(android.widget.AbsListView list) {
		List<View> rows = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	static String texts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (View row : rows(list)) {
			sb.append(AppTestSupport.visibleTexts(row));
		}
		return sb.toString();
	}

	String chatTexts() {
		return texts((ListView) chat.get().findViewById(R.id.lv_chat));
	}

	String recentTexts() {
		return texts((ListView) home.findViewById(R.id.lv_main_recent));
	}

	/** The last bubble of the chat: its state as the icons show it. */
	String lastState() {
		List<View> rows = rows((ListView) chat.get().findViewById(R.id.lv_chat));
		View row = rows.get(rows.size() - 1);
		if (row.findViewById(R.id.pb).getVisibility() == View.VISIBLE) {
			return "sending";
		}
		View state = row.findViewById(R.id.state);
		if (state.getVisibility() != View.VISIBLE) {
			return "none";
		}
		int icon = shadowOf(((android.widget.ImageView) state).getDrawable()).getCreatedFromResId();
		return icon == R.drawable.contact_newsstate_failed_xhdpi ? "failed"
				: icon == R.drawable.contact_newsstate_watched_xhdpi ? "read" : "sent";
	}
}
