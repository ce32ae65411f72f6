/*
 * Tests the call log search screen opened from the call log. A keyword search goes to the server
 * 15 rows at a time, and scrolling to the last row and stopping loads the rest. Start and end
 * dates set through the wheel picker narrow the search, and a search with no match shows the
 * no-data view. With the active network removed, the same search runs against the phone's own call
 * log and says so in a toast. Once the network is restored, searches go to the server again.
 */
package com.zendetro.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.pickerview.lib.WheelView;
import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.CallLogListActivity;
import com.zendetro.CalllogSearchActivity;
import com.zendetro.MainFragmentActivity;
import com.zendetro.R;
import com.zendetro.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalllogSearchTest extends AppTestBase {

	/** Turns the date picker of a date button to the given day and confirms. */
	private static void pickDate(CalllogSearchActivity screen, int button, int year, int month, int day) {
		// Clicking the date button opens the wheel picker; the three wheels are set directly, and
		// submit writes the date onto the button as yyyy-MM-dd.
		screen.findViewById(button).performClick();
		((WheelView) screen.findViewById(com.dalvetix.pickerview.R.id.year)).setCurrentValue(year);
		((WheelView) screen.findViewById(com.dalvetix.pickerview.R.id.month)).setCurrentValue(month);
		((WheelView) screen.findViewById(com.dalvetix.pickerview.R.id.day)).setCurrentValue(day);
		screen.findViewById(com.dalvetix.pickerview.R.id.btnSubmit).performClick();
		TelSupport.idle(1000);// the picker slides out
	}

	private static int rows(CalllogSearchActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.calllog_to_show_lv);
		// The adapter is null until a search fills the list, so that case counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void searchesByKeywordAndDatesOnServerWithPagingAndLocallyOffline() throws Exception {
		MainFragmentActivity home = TelSupport.home();
		Screens.entry(home, "通话记录");
		CallLogListActivity log = TelSupport.next(CallLogListActivity.class);
		// Waits until the opening sync has filled at least three rows; the April calls are added
		// only afterwards, so they exist on the server but not in the local log.
		assertTrue(AppTestSupport.pumpUntil(() -> log.findViewById(R.id.lv_temp) != null
				&& ((ListView) log.findViewById(R.id.lv_temp)).getAdapter().getCount() >= 3, 5000));// synced
		for (int i = 1; i <= 20; i++) {// 赵敏's calls of April, on the server only
			// Days below 10 are zero-padded, so i=5 gives 2024-04-05 and ids run 601 to 6020.
			server.data.addCall(new JSONObject("{'id':'60" + i + "','userid':1001,'call_phone':'13700000101','peer_contact':101,"
					+ "'calldate':'2024-04-" + (i < 10 ? "0" + i : i) + " 09:30:00','billsec':40,'call_type':'O','disposition':'ANSWERED','data_src':2}"));
		}
		log.findViewById(R.id.etSearch).performClick();
		CalllogSearchActivity screen = TelSupport.next(CalllogSearchActivity.class);

		((EditText) screen.findViewById(R.id.etSearch)).setText("赵敏");
		screen.findViewById(R.id.btnSearch).performClick();
		// The server answers in pages of 15, so only the first page is shown at this point.
		assertTrue(AppTestSupport.pumpUntil(() -> rows(screen) == 15, 5000));// first page of 21
		ListView list = (ListView) screen.findViewById(R.id.calllog_to_show_lv);
		// Selecting row 14, the last of the page, then passing the idle scroll state to the
		// screen, which is the list's scroll listener, loads the remaining 6 rows.
		list.setSelection(14);
		assertTrue(AppTestSupport.pumpUntil(() -> list.getLastVisiblePosition() == 14, 3000));
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppTestSupport.pumpUntil(() -> rows(screen) == 21, 5000));

		((EditText) screen.findViewById(R.id.etSearch)).setText("");
		// Both dates are the same day, and the emptied keyword does not filter, so every call of
		// 05-06 matches.
		pickDate(screen, R.id.calllog_start_time_btn, 2024, 5, 6);
		pickDate(screen, R.id.calllog_end_time_btn, 2024, 5, 6);
		assertEquals("2024-05-06", ((TextView) screen.findViewById(R.id.calllog_end_time_btn)).getText().toString());
		screen.findViewById(R.id.btnSearch).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> rows(screen) == 2, 5000));// 李娜's and 赵敏's calls of 05-06

		((EditText) screen.findViewById(R.id.etSearch)).setText("13512345678");
		screen.findViewById(R.id.btnSearch).performClick();// not on that day
		// An empty server result shows no_data_to_show_et and leaves the adapter with no rows.
		assertTrue(AppTestSupport.pumpUntil(() -> screen.findViewById(R.id.no_data_to_show_et).isShown(), 5000));
		assertEquals(0, rows(screen));

		// offline: the same day in the phone's own call log
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the connection can be restored for the last search.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) screen.findViewById(R.id.etSearch)).setText("");
		// With an empty keyword and the 05-06 dates still on the buttons, the phone's log gives
		// the two calls of that day.
		screen.findViewById(R.id.btnSearch).performClick();
		assertEquals("网络不通畅搜索本地通话记录...", AppTestSupport.latestToast());
		assertEquals(2, rows(screen));

		// nothing found offline hides the list; online again, what the server finds is shown
		((EditText) screen.findViewById(R.id.etSearch)).setText("13512345678");
		screen.findViewById(R.id.btnSearch).performClick();
		// An empty offline result hides the list itself, unlike the online case, which shows the
		// no-data view.
		assertEquals(View.GONE, list.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		((EditText) screen.findViewById(R.id.etSearch)).setText("赵敏");
		screen.findViewById(R.id.btnSearch).performClick();
		// With the dates still set, the server finds the one 05-06 call matching the name, and the
		// list is visible again.
		assertTrue(AppTestSupport.pumpUntil(() -> rows(screen) == 1, 5000));
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
