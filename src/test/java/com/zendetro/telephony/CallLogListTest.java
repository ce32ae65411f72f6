/*
 * Tests the call log screen. Rows already in the local CalllogDao show first, a pull-down fetches
 * newer calls from the server, and reaching the bottom fetches older ones until the footer reports
 * that all are loaded. The sync button then merges a call added on the server afterwards. Each
 * row's popup is checked next: a colleague's row leads to a Linphone SIP call, a phone call
 * intent, the SMS screen or the details screen, and an unknown number's row offers to create a
 * client. The static helpers read the adapter beneath the list's header and send the touch and
 * scroll events the list reacts to.
 */
package com.zendetro.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.CallLogListActivity;
import com.zendetro.ChatNewActivity1;
import com.zendetro.ClientAddActivity;
import com.zendetro.LinphoneManager;
import com.zendetro.MainFragmentActivity;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.StructureInfoActivity1;
import com.zendetro.db.dao.CalllogDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.MyCallLogListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogListTest extends AppTestBase {

	/** The numbers of the rows shown, top to bottom. */
	static List<String> numbers(MyCallLogListView list) {
		// The list wraps its adapter with a header row, so beans are read from the wrapped
		// adapter, whose index 0 is the first call.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			numbers.add(((CallLogBean) adapter.getItem(i)).getPhoneNumber());
		}
		return numbers;
	}

	/** Taps the row showing this number (row 0 is the pull-down header) and returns the popup. */
	static View popup(MyCallLogListView list, String number) {
		// Adds 1 to skip the header; a number not shown gives indexOf -1 and so clicks position 0,
		// the header.
		list.performItemClick(null, numbers(list).indexOf(number) + 1, 0);
		// Robolectric reports only the most recent popup window, so this must be read right after
		// the click.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Press at y=10, move to y=300 and release over 200 ms: a 290-pixel downward drag, the
	 * pull-to-refresh gesture.
	 */
	static void pullDown(MyCallLogListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** Scrolls to the last row and stops there. */
	static void toBottom(MyCallLogListView list) {
		// Unlike the SMS helper, this waits a fixed 100 ms instead of polling for the last row,
		// then hands the list the idle state it uses to load the next older page.
		list.setSelection(list.getCount() - 1);
		TelSupport.idle(100);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void callLogShowsLocalRowsSyncsWithServerAndOffersActions() throws Exception {
		MainFragmentActivity home = TelSupport.home();
		TelSupport.registered(home);
		CallLogBean known = new CallLogBean();// 李娜's call of 05-06, synced before
		known.setMark("5002");
		known.setPhoneNumber("8002");
		known.setName("李娜");
		known.setId("1002");
		known.setRank(1);
		known.setType(1);
		known.setDate("2024-05-06 14:02:11.0");
		known.setRecsize("0");
		// Inserted before the screen opens, so the first rows come from the local store alone; the
		// list must show just this number.
		new CalllogDao(home).insert(Collections.singletonList(known));

		Screens.entry(home, "通话记录");
		CallLogListActivity screen = TelSupport.next(CallLogListActivity.class);
		MyCallLogListView list = (MyCallLogListView) screen.findViewById(R.id.lv_temp);
		assertEquals(List.of("8002"), numbers(list));

		pullDown(list);// newer calls
		// The pull-down brings in the newer call from 13512345678; polling because the fetch is
		// asynchronous.
		assertTrue(AppTestSupport.pumpUntil(() -> numbers(list).contains("13512345678"), 5000));
		toBottom(list);// older calls
		assertTrue(AppTestSupport.pumpUntil(() -> numbers(list).contains("13700000101"), 5000));
		// A second bottom scroll finds nothing older, and the footer tv_jiazai then shows the
		// all-loaded text.
		toBottom(list);// nothing older
		TextView footer = (TextView) list.findViewById(R.id.tv_jiazai);
		assertTrue(AppTestSupport.pumpUntil(() -> "已经加载完了".equals(footer.getText().toString()), 5000));
		// A call with id 5005 to 8003, dated 05-08, is added on the server after paging has ended,
		// so only the sync button can bring it in.
		server.data.addCall(new JSONObject("{'id':'5005','userid':1001,'call_phone':'8003','peer_user':1003,"
				+ "'calldate':'2024-05-08 08:00:00','billsec':12,'call_type':'O','disposition':'ANSWERED','data_src':1}"));
		screen.findViewById(R.id.iv_sync).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> numbers(list).size() == 4, 5000));
		// Newest first: the 05-08 call, the pulled-down one, the local 05-06 call, then the oldest
		// from the bottom page.
		assertEquals(List.of("8003", "13512345678", "8002", "13700000101"), numbers(list));

		// a colleague's row: SIP call, phone call, SMS, details
		String texts = AppTestSupport.visibleTexts(popup(list, "8002"));
		assertTrue(texts, texts.contains("SIP拨打") && texts.contains("手机拨打") && texts.contains("发短信") && texts.contains("查看资料"));
		// popup() taps the row again for each action, so every action starts from a fresh popup.
		popup(list, "8002").findViewById(R.id.calog_pop_sipcall).performClick();
		assertEquals("8002", LinphoneManager.getLc().getCurrentCall().getRemoteAddress().getUserName());
		LinphoneManager.getLc().terminateAllCalls();
		// Consumes the activity start left by the SIP call, so the next read returns the phone
		// call's intent.
		TelSupport.nextIntent();
		popup(list, "8002").findViewById(R.id.calog_pop_call).performClick();
		Intent call = TelSupport.nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:8002", call.getDataString());
		popup(list, "8002").findViewById(R.id.calog_pop_send_sms).performClick();
		// The SMS action opens ChatNewActivity1 with the colleague's TreeNode as the node extra.
		Intent sms = TelSupport.nextIntent(ChatNewActivity1.class);
		assertEquals("李娜", ((TreeNode) sms.getSerializableExtra("node")).getName());
		popup(list, "8002").findViewById(R.id.calog_pop_look_detail).performClick();
		// The details action opens StructureInfoActivity1 for id 1002, the id set on the local
		// bean.
		assertEquals("1002", ((TreeNode) TelSupport.nextIntent(StructureInfoActivity1.class).getSerializableExtra("node")).getId());

		// an unknown number's row: add it as a client
		View unknown = popup(list, "13512345678");
		// For a number with no contact, the same details button is labelled as creating a contact
		// and passes the number to ClientAddActivity in the phone extra.
		assertTrue(AppTestSupport.visibleTexts(unknown).contains("创建联系人"));
		unknown.findViewById(R.id.calog_pop_look_detail).performClick();
		assertEquals("13512345678", TelSupport.nextIntent(ClientAddActivity.class).getStringExtra("phone"));
	}
}
