/*
 * Covers creating clients and managing client groups as 1001. It adds a client from the 新增客户 form
 * and checks the refusal when the user has no group. It adds a client through a chosen group with
 * a number handed in, and it adds, renames, deletes and duplicate-checks groups. Each test reaches
 * a screen through the intent the previous screen started and polls with pumpUntil across server
 * round trips. Results are checked both on screen and in the server's data.
 */
package com.zendetro.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendetro.AppTestSupport;
import com.zendetro.ClientAddActivity;
import com.zendetro.GroupManagementActivity;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SelectAddGroupActivity;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ClientAddTest extends ContactsTestBase {
	/**
	 * The rule exposes the running test's name, so beforeLogin can change the data for one test
	 * only.
	 */
	@Rule
	public TestName test = new TestName();

	@Override
	protected void beforeLogin() throws Exception {
		// For this test both of 1001's groups get owner 0, so 1001 owns no group when the app logs
		// in.
		if (test.getMethodName().equals("withNoGroupTheClientWaitsForOne")) {// 1001's two groups go to nobody
			server.data.groupNamed(1001, "重要客户").put("owner", 0);
			server.data.groupNamed(1001, "默认分组").put("owner", 0);
		}
	}

	private static String groupName(Spinner spinner) {
		// The spinner's items are TreeNode objects, and the selected node's name is the group the
		// form will use.
		return ((TreeNode) spinner.getSelectedItem()).getName();
	}

	/** Types a name into the open group dialog and confirms it. */
	private static void nameGroup(String name) {
		// Works on whichever AlertDialog was shown last, so it must run right after the click that
		// opened the group dialog.
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_affirm_account)).setText(name);
		dialog.findViewById(R.id.bn_determine).performClick();
	}

	@Test
	public void addedClientIsOnServerAndInMyList() throws Exception {
		UserInfo.PRIVATECLIENTROOT = ""; // as in a new app process (or a login from the stored lists)
		Screens.entry(home, "新增客户");
		// next builds the activity from the intent that home started last; T is only an unchecked
		// cast, so a different screen fails at the assignment.
		final ClientAddActivity add = next(home);
		assertEquals("重要客户", groupName((Spinner) add.findViewById(R.id.et_group)));
		((EditText) add.findViewById(R.id.et_name)).setText("钱进");
		((EditText) add.findViewById(R.id.et_mobile1)).setText("13700000301");
		add.findViewById(R.id.bn_commit).performClick();
		assertTrue(AppTestSupport.pumpUntil(add::isFinishing, 10000));
		assertEquals("新增客户成功", AppTestSupport.latestToast());
		// The stored group id must be 11, the group the form preselected.
		assertEquals(11, server.data.contactNamed("钱进").getInt("group"));

		// Idling the main looper runs queued work before the 我的客户 list is read.
		ShadowLooper.idleMainLooper(); // the home screen hears of the change
		ListView mine = (ListView) home.findViewById(R.id.lv_main_private);
		tap(mine, "重要客户");
		// The row text is the name and then the bracketed number, each ending in a newline.
		assertEquals("钱进\n(13700000301)\n", rowText(mine, "钱进"));
	}

	@Test
	public void withNoGroupTheClientWaitsForOne() throws Exception {
		Screens.entry(home, "新增客户");
		final ClientAddActivity add = next(home);
		((EditText) add.findViewById(R.id.et_name)).setText("钱进");
		add.findViewById(R.id.bn_commit).performClick();
		// Committing with no group only toasts 请先添加分组 and leaves the form open, so the same form
		// is reused below.
		assertEquals("请先添加分组", AppTestSupport.latestToast());

		add.findViewById(R.id.iv_add_Group).performClick();
		nameGroup("同学");
		Spinner spinner = (Spinner) add.findViewById(R.id.et_group);
		// Polls up to 10 s until the spinner has an adapter before committing the same form again.
		assertTrue(AppTestSupport.pumpUntil(() -> spinner.getAdapter() != null, 10000));
		add.findViewById(R.id.bn_commit).performClick();
		assertTrue(AppTestSupport.pumpUntil(add::isFinishing, 10000));
		// The client must be filed under whatever id the server gave 同学.
		assertEquals(server.data.groupNamed(1001, "同学").getInt("id"), server.data.contactNamed("钱进").getInt("group"));
	}

	@Test
	public void clientFromCallLogNumberGoesToChosenGroup() throws Exception {
		Screens.entry(home, "按分组新增");
		SelectAddGroupActivity pick = next(home);
		ListView groups = (ListView) pick.findViewById(R.id.lv_person);
		// The 默认分组 row is drawn by the adapter and its checkbox clicked before the choice is
		// confirmed.
		row(groups, "默认分组").findViewById(R.id.cb_group).performClick();
		pick.findViewById(R.id.bn_ok).performClick();
		// The intent is taken from the picker by hand rather than through next, so an extra can be
		// added before ClientAddActivity is built.
		Intent intent = org.robolectric.Shadows.shadowOf(pick).getNextStartedActivity();
		intent.putExtra("phone", "13700000302"); // as CallLogListActivity hands a number in
		final ClientAddActivity add = Robolectric.buildActivity(ClientAddActivity.class, intent).setup().get();
		// The form preselects the group chosen in the picker and fills mobile 1 from the phone
		// extra.
		assertEquals("默认分组", groupName((Spinner) add.findViewById(R.id.et_group)));
		assertEquals("13700000302", ((EditText) add.findViewById(R.id.et_mobile1)).getText().toString());
		((EditText) add.findViewById(R.id.et_name)).setText("陌生人");
		add.findViewById(R.id.bn_commit).performClick();
		assertTrue(AppTestSupport.pumpUntil(add::isFinishing, 10000));
		assertEquals(12, server.data.contactNamed("陌生人").getInt("group"));
		// The handed-in number is stored in the server record's orgmobile field.
		assertEquals("13700000302", server.data.contactNamed("陌生人").getString("orgmobile"));
	}

	@Test
	public void groupAddedFromFormIsOfferedAndDuplicateRefused() throws Exception {
		Screens.entry(home, "新增客户");
		ClientAddActivity add = next(home);
		Spinner spinner = (Spinner) add.findViewById(R.id.et_group);
		add.findViewById(R.id.iv_add_Group).performClick();
		nameGroup("同学");
		// The spinner starts with two groups, so a count of 3 means the new group arrived,
		// appended at index 2.
		assertTrue(AppTestSupport.pumpUntil(() -> spinner.getAdapter().getCount() == 3, 10000));
		assertEquals("同学", ((TreeNode) spinner.getAdapter().getItem(2)).getName());
		assertNotNull(server.data.groupNamed(1001, "同学"));

		add.findViewById(R.id.iv_add_Group).performClick();
		nameGroup("同学");
		// A second 同学 is refused with 分组名重复, and the spinner keeps 3 items.
		assertTrue(AppTestSupport.pumpUntil(() -> "分组名重复".equals(AppTestSupport.latestToast()), 10000));
		assertEquals(3, spinner.getAdapter().getCount());
	}

	@Test
	public void groupsAreAddedRenamedDeletedAndDefaultGroupKept() throws Exception {
		Screens.entry(home, "分组管理");
		GroupManagementActivity manage = next(home);
		final ListView list = (ListView) manage.findViewById(R.id.lv_group_list);
		manage.findViewById(R.id.ll_group_management_add).performClick();
		nameGroup("展会客户");
		// position returns -1 until a node with this name is in the list, so this polls for the
		// new group.
		assertTrue(AppTestSupport.pumpUntil(() -> position(list, "展会客户") >= 0, 10000));

		// The rename button is found in a row view freshly drawn by the adapter.
		row(list, "展会客户").findViewById(R.id.group_manage_udp).performClick();
		nameGroup("老客户");
		assertTrue(AppTestSupport.pumpUntil(() -> position(list, "老客户") >= 0, 10000));
		assertNotNull(server.data.groupNamed(1001, "老客户"));

		row(list, "老客户").findViewById(R.id.group_manage_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bn_determine).performClick();
		// After the confirm dialog the group must leave both the list and the server.
		assertTrue(AppTestSupport.pumpUntil(() -> position(list, "老客户") < 0, 10000));
		assertNull(server.data.groupNamed(1001, "老客户"));

		row(list, "默认分组").findViewById(R.id.group_manage_del).performClick();
		// Deleting 默认分组 is refused with a toast, and the server still has the group.
		assertEquals("默认分组不允许删除！", AppTestSupport.latestToast());
		assertNotNull(server.data.groupNamed(1001, "默认分组"));
	}
}
