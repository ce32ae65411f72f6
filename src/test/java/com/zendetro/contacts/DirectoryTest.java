/*
 * Tests the colleague directory. It covers department rows with online and total counts, and faces
 * and cities that change as a colleague logs in and out. It also covers a colleague's profile with
 * its call actions, and picking colleagues in a filtered selector to start a group chat. Presence
 * changes come from a PtmPeer logging in as 1002, and the list is polled until freshly drawn rows
 * show them.
 */
package com.zendetro.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.AppTestSupport;
import com.zendetro.GroupChatMsgActivity;
import com.zendetro.PersonalInformationActivity;
import com.zendetro.PtmPeer;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SelectPersonActivity;
import com.zendetro.StructureInfoActivity1;
import com.zendetro.domain.TreeNode;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest extends ContactsTestBase {

	/**
	 * Returns the drawable resource the row's face was created from, so an online face such as
	 * female can be told apart from female_gray.
	 */
	private int face(ListView list, String name) {
		ImageView face = (ImageView) row(list, name).findViewById(R.id.iv_structure_face);
		return shadowOf(face.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void departmentsExpandWithCountsAndPresenceShowsLive() throws Exception {
		home.findViewById(R.id.tv_tab_structure).performClick();
		final ListView list = (ListView) home.findViewById(R.id.lv_main_structure);
		// A department row shows the name, the online count, a slash and the total.
		assertEquals("总公司\n1\n/\n3\n", rowText(list, "总公司")); // 张伟 (me) online of 3
		tap(list, "总公司");
		tap(list, "销售部");
		tap(list, "技术部");
		// 张伟 sits directly below 销售部.
		assertEquals(position(list, "销售部") + 1, position(list, "张伟"));
		assertEquals("技术部\n0\n/\n1\n", rowText(list, "技术部"));
		// While 1002 is offline, 李娜 has the gray face and no city in her row.
		assertEquals(R.drawable.female_gray, face(list, "李娜"));
		assertFalse(rowText(list, "李娜").contains("海淀区"));

		ListView shared = (ListView) home.findViewById(R.id.lv_main_public);
		// A shared group is opened first so the test can check that presence updates leave that
		// tree as it was.
		tap(shared, "合作伙伴");

		PtmPeer lina = new PtmPeer(server, 1002, "123456");
		// Waits up to 10 s for 技术部's online count to become 1 after 李娜 logs in.
		assertTrue(AppTestSupport.pumpUntil(() -> rowText(list, "技术部").startsWith("技术部\n1\n"), 10000));
		assertTrue(position(shared, "赵敏") > 0); // the client tree stays open
		assertEquals(R.drawable.female, face(list, "李娜"));
		assertTrue(rowText(list, "李娜").contains("北京市北京市海淀区"));
		assertEquals(position(list, "销售部") + 1, position(list, "张伟")); // still under 销售部
		// 王强 is not online, so his face stays gray.
		assertEquals(R.drawable.male_gray, face(list, "王强"));

		lina.close();
		// Closing the peer logs 李娜 out, and the test waits for her face to turn gray again.
		assertTrue(AppTestSupport.pumpUntil(() -> face(list, "李娜") == R.drawable.female_gray, 10000));
		tap(list, "总公司");
		// Tapping the expanded 总公司 collapses it, leaving only its own row.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void colleagueProfileShowsServerDataAndCalls() throws Exception {
		home.findViewById(R.id.tv_tab_structure).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_main_structure);
		tap(list, "总公司");
		tap(list, "销售部");
		row(list, "张伟").findViewById(R.id.iv_structure_face).performClick();
		final StructureInfoActivity1 info = next(home);
		// The job title is polled because the profile fills in later; phone and sex are read after
		// it has arrived.
		assertTrue(AppTestSupport.pumpUntil(
				() -> "销售经理".equals(((TextView) info.findViewById(R.id.tv_info_job)).getText().toString()), 10000));
		assertEquals("13800001001", ((TextView) info.findViewById(R.id.tv_info_phone)).getText().toString());
		assertEquals("男", ((TextView) info.findViewById(R.id.tv_info_sex)).getText().toString());

		info.findViewById(R.id.rl_info_tel).performClick();
		// The office number row starts ACTION_CALL with a tel: URI, and the mobile row does the
		// same with the mobile number.
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62001001", call.getDataString());
		info.findViewById(R.id.rl_info_phone).performClick();
		assertEquals("tel:13800001001", shadowOf(info).getNextStartedActivity().getDataString());
	}

	@Test
	public void colleaguesPickedFromFilteredListStartGroupChat() throws Exception {
		Screens.entry(home, "我的名片");
		PersonalInformationActivity me = next(home);
		me.findViewById(R.id.ll_create_discussion).performClick();
		SelectPersonActivity select = next(me);
		ListView list = (ListView) select.findViewById(R.id.lv_select);
		// Unfiltered, the selector lists 3 colleagues; the key 娜 narrows the list to 1.
		assertEquals(3, list.getAdapter().getCount());
		((EditText) select.findViewById(R.id.et_key)).setText("娜");
		assertEquals(1, list.getAdapter().getCount());
		tap(list, "李娜");
		((EditText) select.findViewById(R.id.et_key)).setText("wang");
		// A Latin key matches as well: wang finds 王强, whose row shows the initial W, the name and
		// the department.
		assertEquals("W\n王强\n总公司\n", rowText(list, "王强"));
		tap(list, "王强");
		select.findViewById(R.id.iv_add).performClick();
		// 李娜 stays chosen across the filter change, so the started chat gets 2 people, with 王强
		// second.
		Intent chat = shadowOf(select).getNextStartedActivity();
		assertEquals(GroupChatMsgActivity.class.getName(), chat.getComponent().getClassName());
		// The chosen people travel in the intent as a serializable list of TreeNode under the
		// person extra.
		List<?> person = (List<?>) chat.getSerializableExtra("person");
		assertEquals(2, person.size());
		assertEquals("王强", ((TreeNode) person.get(1)).getName());
	}
}
