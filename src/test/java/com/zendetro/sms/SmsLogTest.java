package com.zendetro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.R;
import com.zendetro.SMSLogListActivity;
import com.zendetro.Screens;
import com.zendetro.SmsSearchActivity;
import com.zendetro.ui.MyCallLogListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The SMS log the server keeps, paged, and its search (online, paged; offline in the stored log). */
@RunWith(RobolectricTestRunner.class)
public class SmsLogTest extends HomeTestBase {

	@Override
	protected void beforeLogin() throws Exception {
		// besides the two with 赵敏 (6 May), 18 earlier SMS of 1001 from a stranger on 2 May
		for (int i = 0; i < 18; i++) {
			server.receiveSms("13900000009", 1001, "会议通知" + i, String.format("2024-05-02 08:%02d:00", i));
		}
	}

	private SMSLogListActivity openLog() throws Exception {
		Screens.entry(home, "短信记录");
		SMSLogListActivity log = Screens.next(SMSLogListActivity.class);
		final ListView lv = (ListView) log.findViewById(R.id.lv_temp);
		assertTrue(AppTestSupport.pumpUntil(() -> lv.getCount() == 16, 10000)); // header and a page of 15
		return log;
	}

	@Test
	public void logPagesOlderPullsNewerAndShowsDetail() throws Exception {
		final MyCallLogListView lv = (MyCallLogListView) openLog().findViewById(R.id.lv_temp);
		assertTrue(Screens.row(lv, 1).contains("赵敏") && Screens.row(lv, 1).contains("收到，谢谢。"));

		// scrolled to the bottom: the older ones
		SmsScreens.scrollToBottom(lv, lv);
		assertTrue(AppTestSupport.pumpUntil(() -> lv.getCount() == 21, 10000));
		assertTrue(Screens.row(lv, 20).contains("会议通知0"));

		// pull-down: one that came in since
		server.receiveSms("13700000101", 1001, "已到公司楼下", "2024-05-07 09:00:00");
		SmsScreens.pullDown(lv);
		assertTrue(AppTestSupport.pumpUntil(() -> lv.getCount() == 22, 10000));
		assertTrue(Screens.row(lv, 1).contains("已到公司楼下"));

		Screens.tap(lv, 2);
		View detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("来自\n赵敏\n2024-05-06 09:41:12\n收到，谢谢。\n", AppTestSupport.visibleTexts(detail));
	}

	@Test
	public void searchByTextAndDatesPagedThenOfflineInTheStoredLog() throws Exception {
		openLog().findViewById(R.id.sms_temp_etSearch).performClick();
		SmsSearchActivity search = Screens.next(SmsSearchActivity.class);
		final ListView found = (ListView) search.findViewById(R.id.sms_to_show_lv);
		((EditText) search.findViewById(R.id.sms_etSearch)).setText("合同");
		search.findViewById(R.id.sms_btnSearch).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> found.getCount() == 1, 10000));
		assertTrue(Screens.row(found, 0).contains("赵总您好，合同已寄出。"));

		// the text cleared: the list is emptied and told so
		search.findViewById(R.id.iv_sms_DeleteText).performClick();
		assertEquals(0, found.getCount());

		// one day, as the date pickers set it: a page of 15, then the rest at the bottom
		((EditText) search.findViewById(R.id.sms_etSearch)).setText("");
		((Button) search.findViewById(R.id.sms_start_time_btn)).setText("2024-05-02");
		((Button) search.findViewById(R.id.sms_end_time_btn)).setText("2024-05-02");
		search.findViewById(R.id.sms_btnSearch).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> found.getCount() == 15, 10000));
		SmsScreens.scrollToBottom(found, search);
		assertTrue(AppTestSupport.pumpUntil(() -> found.getCount() == 18, 10000));

		// no network: the log stored by the SMS log screen is searched
		Shadows.shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		((Button) search.findViewById(R.id.sms_start_time_btn)).setText("起始时间");
		((Button) search.findViewById(R.id.sms_end_time_btn)).setText("截止时间");
		((EditText) search.findViewById(R.id.sms_etSearch)).setText("收到");
		search.findViewById(R.id.sms_btnSearch).performClick();
		assertEquals("网络不通畅搜索本地通话记录...", AppTestSupport.latestToast());
		assertEquals(1, found.getCount());
		assertTrue(Screens.row(found, 0).contains("收到，谢谢。"));
	}
}
