/*
 * Drives group chat creation on a phone logged in as 1001. One test picks colleagues in the person
 * selector and then uses a department's group icon. Each time it opens the GroupChatMsgActivity
 * the app started and reads the member list from its side menu. The other test checks that a blank
 * group name is refused. Every screen is built from an intent the Phone collected while pumping,
 * so each step must come after the action that started that screen.
 */
package com.zendetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.CreateGroupActivity;
import com.zendetro.GroupChatMsgActivity;
import com.zendetro.PersonalInformationActivity;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SelectPersonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends AppTestBase {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// A fresh Phone per test logs in 1001 and starts collecting started intents; tearDown
		// closes it, which removes the home screen's message listener before the next test.
		phone = new Phone("1001", "123456");
	}

	@After
	public void tearDown() throws Exception {
		phone.close();
	}

	/** Opens the group chat the app started and returns the member list its menu shows. */
	private String members() throws Exception {
		// phone.next pumps until a GroupChatMsgActivity intent is among the started screens and
		// removes it, so each call uses up one started group chat.
		GroupChatMsgActivity group = Robolectric.buildActivity(GroupChatMsgActivity.class, phone.next(GroupChatMsgActivity.class))
				.setup().get();
		group.findViewById(R.id.bn_detail).performClick();
		// The member rows are read from the sliding menu's view, after checking that the detail
		// button opened that menu.
		assertTrue(group.getSlidingMenu().isMenuShowing());
		// The result is the title, a newline, then every member row's visible texts joined, such
		// as 多人会话(2人) followed by the names; callers test it with contains.
		return ((TextView) group.findViewById(R.id.tv_chat_title)).getText() + "\n"
				+ Phone.texts((ListView) group.getSlidingMenu().getMenu().findViewById(R.id.lv_person));
	}

	@Test
	public void groupChatWithChosenPeopleAndWithADepartment() throws Exception {
		// 我的名片 -> 发起讨论 -> 李娜, 王强
		Screens.entry(phone.home, "我的名片");
		PersonalInformationActivity me = Robolectric.buildActivity(PersonalInformationActivity.class,
				phone.next(PersonalInformationActivity.class)).setup().get();
		me.findViewById(R.id.ll_create_discussion).performClick();
		SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class, phone.next(SelectPersonActivity.class))
				.setup().get();
		ListView people = (ListView) select.findViewById(R.id.lv_select);
		// Adding with nobody chosen is refused with the 请选择群成员 toast.
		select.findViewById(R.id.iv_add).performClick();
		assertEquals("请选择群成员", AppTestSupport.latestToast());
		for (String name : new String[] { "李娜", "王强" }) {
			// Rows are found by their visible text through Phone.position, and the row index is
			// passed as both position and id.
			int row = Phone.position(people, name);
			people.performItemClick(null, row, row);
		}
		select.findViewById(R.id.iv_add).performClick();
		String chosen = members();
		// Two chosen names give the title 多人会话(2人).
		assertTrue(chosen, chosen.contains("多人会话(2人)") && chosen.contains("李娜") && chosen.contains("王强"));

		// the group icon of a department in the directory
		phone.home.findViewById(R.id.tv_tab_structure).performClick();
		ListView directory = (ListView) phone.home.findViewById(R.id.lv_main_structure);
		// Row 0 of the directory is drawn straight from the adapter and its group-chat icon is
		// clicked without expanding anything; that chat's members also include the user 张伟.
		directory.getAdapter().getView(0, null, directory).findViewById(R.id.iv_group_chat).performClick();
		String all = members();
		assertTrue(all, all.contains("张伟") && all.contains("李娜") && all.contains("王强"));
	}

	@Test
	public void createGroupChecksItsName() throws Exception {
		Screens.entry(phone.home, "创建群组");
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, phone.next(CreateGroupActivity.class))
				.setup().get();
		((EditText) create.findViewById(R.id.et_groupname)).setText("  ");
		// A name of two spaces is refused with a toast, and the field ends up empty.
		create.findViewById(R.id.bn_finish).performClick();
		assertEquals("群名称不能为空", AppTestSupport.latestToast());
		assertEquals("", ((EditText) create.findViewById(R.id.et_groupname)).getText().toString());
	}
}
