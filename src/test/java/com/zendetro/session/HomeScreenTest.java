/*
 * Checks the home screen that HomeTestBase has already logged in. The first test reads the first
 * rows of the public and private client lists, waits for a conversation saved through RecentDao to
 * show in the recent list, and checks the screen each entry of the 其他 tab starts. The second test
 * clears the application's in-memory tree and builds a new MainFragmentActivity, whose
 * organisation list must then come from storage. The item helper reads row 0 of any list by view
 * id as a TreeNode.
 */
package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.AboutActivity;
import com.zendetro.CallLogListActivity;
import com.zendetro.ClientAddActivity;
import com.zendetro.CreateGroupActivity;
import com.zendetro.CreateSystemMessageActivity;
import com.zendetro.GroupManagementActivity;
import com.zendetro.MyTelphonyActivity;
import com.zendetro.SMSLogListActivity;
import com.zendetro.SelectAddGroupActivity;
import com.zendetro.ShowSystemNoticeActivity;
import com.zendetro.TempListActivity;
import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.MainFragmentActivity;
import com.zendetro.PersonalInformationActivity;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SettingActivity;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.domain.Recent;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.URIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: the home screen after login: name, conversations, client trees and the entries of its 其他 tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HomeTestBase {

	@Test
	public void homeShowsListsAndOpensEntries() throws Exception {
		assertEquals("合作伙伴", item(home, R.id.lv_main_public).getName());
		assertEquals("重要客户", item(home, R.id.lv_main_private).getName());

		// a conversation saved by the chat screens shows up in the recent list
		new RecentDao(home).saveChat("1002", "李娜", "u-1", "你好", "" + System.currentTimeMillis(), true);
		// The row is written straight through the DAO, so the change notice on RECENT_URI is sent
		// explicitly. The wait below polls until the adapter holds exactly one row.
		home.getContentResolver().notifyChange(URIManager.RECENT_URI, null);
		final ListView recent = (ListView) home.findViewById(R.id.lv_main_recent);
		assertTrue(AppTestSupport.pumpUntil(() -> recent.getAdapter().getCount() == 1, 5000));
		assertEquals("李娜", ((Recent) recent.getAdapter().getItem(0)).getName());

		// Screens.entry taps a tab entry. The intent it starts is replayed into a real
		// PersonalInformationActivity, so the card's fields can be read.
		Screens.entry(home, "我的名片");
		Intent me = shadowOf(home).getNextStartedActivity();
		PersonalInformationActivity card = Robolectric.buildActivity(PersonalInformationActivity.class, me).setup().get();
		assertEquals("张伟", ((TextView) card.findViewById(R.id.tv_information_name)).getText().toString());
		assertEquals("销售经理", ((TextView) card.findViewById(R.id.tv_info_job)).getText().toString());
		assertEquals("销售部", ((TextView) card.findViewById(R.id.tv_info_department)).getText().toString());

		Screens.entry(home, "关于");
		// The about screen is built from the intent the home screen just started, the same way as
		// the card above.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString());

		// every other entry opens its screen; 手机短信 opens the phone's conversations in a dialog
		Object[][] entries = { { "拨号", MyTelphonyActivity.class }, { "通知", ShowSystemNoticeActivity.class },
				{ "通话记录", CallLogListActivity.class }, { "短信记录", SMSLogListActivity.class },
				{ "消息列表", TempListActivity.class }, { "通话列表", TempListActivity.class },
				{ "系统消息", CreateSystemMessageActivity.class }, { "新增客户", ClientAddActivity.class },
				{ "按分组新增", SelectAddGroupActivity.class }, { "分组管理", GroupManagementActivity.class },
				{ "设置", SettingActivity.class }, { "创建群组", CreateGroupActivity.class } };
		// Each entry is tapped, and only the component of the next started activity is compared.
		// The target screens are never created, so their start-up code does not run here. 消息列表 and
		// 通话列表 both lead to TempListActivity.
		for (Object[] entry : entries) {
			Screens.entry(home, (String) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// This entry starts no activity, so success is any dialog appearing within five seconds.
		Screens.entry(home, "手机短信");
		assertTrue(AppTestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
	}

	@Test
	public void homeAfterProcessRestartRebuildsDirectoryFromStorage() throws Exception {
		// a new process has no tree in memory: the home screen builds it from the stored directory
		((com.zendetro.app.MyApplication) home.getApplication()).setRoot(null);
		// Root is set to null first, as in a new process. The activity built now must therefore
		// load the directory from storage.
		MainFragmentActivity restarted = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		TreeNode company = item(restarted, R.id.lv_main_structure);
		assertEquals("总公司", company.getName());
		// More than one child shows the stored tree below the company node was loaded, not only
		// the top node.
		assertTrue(company.getChildren().size() > 1);
	}

	/**
	 * Expects the list's adapter to hold at least one row whose item is a TreeNode; otherwise
	 * getItem(0) or the cast throws.
	 */
	private static TreeNode item(MainFragmentActivity home, int list) {
		return (TreeNode) ((ListView) home.findViewById(list)).getAdapter().getItem(0);
	}
}
