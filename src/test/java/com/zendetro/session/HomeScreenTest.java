package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.AboutActivity;
import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.MainFragmentActivity;
import com.zendetro.PersonalInformationActivity;
import com.zendetro.R;
import com.zendetro.SettingActivity;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.domain.Recent;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.URIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the home screen after login: name, conversations, client trees and the entry buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HomeTestBase {

	@Test
	public void homeShowsListsAndOpensEntries() throws Exception {
		assertEquals("合作伙伴", item(home, R.id.lv_main_public).getName());
		assertEquals("重要客户", item(home, R.id.lv_main_private).getName());

		// a conversation saved by the chat screens shows up in the recent list
		new RecentDao(home).saveChat("1002", "李娜", "u-1", "你好", "" + System.currentTimeMillis(), true);
		home.getContentResolver().notifyChange(URIManager.RECENT_URI, null);
		final ListView recent = (ListView) home.findViewById(R.id.lv_main_recent);
		assertTrue(AppTestSupport.pumpUntil(() -> recent.getAdapter().getCount() == 1, 5000));
		assertEquals("李娜", ((Recent) recent.getAdapter().getItem(0)).getName());

		home.findViewById(R.id.bn_main_me).performClick();
		Intent me = shadowOf(home).getNextStartedActivity();
		PersonalInformationActivity card = Robolectric.buildActivity(PersonalInformationActivity.class, me).setup().get();
		assertEquals("张伟", ((TextView) card.findViewById(R.id.tv_information_name)).getText().toString());
		assertEquals("销售经理", ((TextView) card.findViewById(R.id.tv_info_job)).getText().toString());
		assertEquals("销售部", ((TextView) card.findViewById(R.id.tv_info_department)).getText().toString());

		home.findViewById(R.id.bn_main_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString());

		home.findViewById(R.id.bn_main_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeAfterProcessRestartRebuildsDirectoryFromStorage() throws Exception {
		// a new process has no tree in memory: the home screen builds it from the stored directory
		((com.zendetro.app.MyApplication) home.getApplication()).setRoot(null);
		MainFragmentActivity restarted = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		TreeNode company = item(restarted, R.id.lv_main_structure);
		assertEquals("总公司", company.getName());
		assertTrue(company.getChildren().size() > 1);
	}

	private static TreeNode item(MainFragmentActivity home, int list) {
		return (TreeNode) ((ListView) home.findViewById(list)).getAdapter().getItem(0);
	}
}
