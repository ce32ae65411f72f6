/*
 * Exercises the client trees and a private client's card as 1001. It browses the shared and 我的客户
 * trees and reads a shared client's card. From 周涛's card it edits his details, writes a note,
 * moves him to another group and deletes him. Settings screens are started for a result, so after
 * each child finishes, returnResult hands back its result code and intent before the parent is
 * checked. Changes are checked on the server, on the card and in the home list.
 */
package com.zendetro.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendetro.AppTestSupport;
import com.zendetro.CheatAddActivity;
import com.zendetro.ClientSettingActivity;
import com.zendetro.ClientUpdateActivity;
import com.zendetro.NameCardActivity;
import com.zendetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest extends ContactsTestBase {

	/** 我的客户 tab, 重要客户 expanded, 周涛's card loaded. */
	private NameCardActivity openZhouTao() throws Exception {
		// Switches to the 我的客户 tab, expands 重要客户 and taps 周涛. The card fills its rows later, so
		// the helper waits up to 10 s for 周氏建材 to show before returning it.
		home.findViewById(R.id.tv_tab_private).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_main_private);
		tap(list, "重要客户");
		tap(list, "周涛");
		final NameCardActivity card = next(home);
		final ListView rows = (ListView) card.findViewById(R.id.listview);
		assertTrue(AppTestSupport.pumpUntil(() -> listTexts(rows).contains("周氏建材"), 10000));
		return card;
	}

	private ClientSettingActivity openSetting(NameCardActivity card) throws Exception {
		((ListView) card.findViewById(R.id.listview)).getAdapter().getView(0, null, null)
				.findViewById(R.id.rl_setting).performClick();
		return next(card);
	}

	@Test
	public void sharedAndPrivateTreesBrowse() throws Exception {
		home.findViewById(R.id.tv_tab_public).performClick();
		ListView shared = (ListView) home.findViewById(R.id.lv_main_public);
		// A group row shows its name and then its client count: 合作伙伴 has 2.
		assertEquals("合作伙伴\n2\n", rowText(shared, "合作伙伴"));
		tap(shared, "合作伙伴");
		assertEquals("赵敏\n(13700000101)\n", rowText(shared, "赵敏"));
		assertEquals("孙杰\n(13700000102)\n", rowText(shared, "孙杰"));

		home.findViewById(R.id.tv_tab_private).performClick();
		ListView mine = (ListView) home.findViewById(R.id.lv_main_private);
		// Before anything is expanded, only the group rows are listed.
		assertEquals(2, mine.getAdapter().getCount()); // 重要客户, 默认分组
		tap(mine, "重要客户");
		assertEquals("周涛\n(13700000201)\n", rowText(mine, "周涛"));
	}

	@Test
	public void sharedClientCardShowsDetailsAndNote() throws Exception {
		home.findViewById(R.id.tv_tab_public).performClick();
		ListView shared = (ListView) home.findViewById(R.id.lv_main_public);
		tap(shared, "合作伙伴");
		tap(shared, "赵敏");
		NameCardActivity card = next(home);
		final ListView rows = (ListView) card.findViewById(R.id.listview);
		assertTrue(AppTestSupport.pumpUntil(() -> listTexts(rows).contains("每月初下单"), 10000));
		String texts = listTexts(rows);
		// listTexts joins every row's visible texts, so each section is matched as a run of lines,
		// for example name, sex, then age 41岁.
		assertTrue(texts, texts.contains("赵敏\n女\n41岁\n"));
		assertTrue(texts, texts.contains("公司\n华北贸易有限公司\n职位\n采购主管\n办公电话\n010-65001101\n手机1\n13700000101\n"));
		assertFalse(texts, texts.contains("设置")); // shared clients have no settings
	}

	@Test
	public void editedClientShowsOnCardAndInList() throws Exception {
		NameCardActivity card = openZhouTao();
		ClientSettingActivity setting = openSetting(card);
		// rl_item1 opens the edit form filled with the current name.
		setting.findViewById(R.id.rl_item1).performClick();
		final ClientUpdateActivity edit = next(setting);
		assertEquals("周涛", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_name)).setText("周大涛");
		((EditText) edit.findViewById(R.id.et_company)).setText("周氏建材集团");
		edit.findViewById(R.id.bn_commit).performClick();
		assertTrue(AppTestSupport.pumpUntil(edit::isFinishing, 10000));
		// The server record is looked up by the new name, which checks that the rename and the
		// company change both reached it.
		assertEquals("周氏建材集团", server.data.contactNamed("周大涛").getString("orgname"));

		// Results go back innermost first: the edit form to settings, then settings to the card,
		// which then shows the new values.
		returnResult(setting, edit);
		returnResult(card, setting);
		String texts = listTexts((ListView) card.findViewById(R.id.listview));
		assertTrue(texts, texts.contains("周大涛") && texts.contains("周氏建材集团"));
		ShadowLooper.idleMainLooper(); // the home screen hears of the change
		ListView mine = (ListView) home.findViewById(R.id.lv_main_private);
		tap(mine, "重要客户");
		// Greater than 0 because row 0 is the expanded group itself.
		assertTrue(position(mine, "周大涛") > 0);
	}

	@Test
	public void noteEditReachesServerAndCard() throws Exception {
		final NameCardActivity card = openZhouTao();
		ClientSettingActivity setting = openSetting(card);
		setting.findViewById(R.id.rl_item3).performClick();
		final CheatAddActivity note = next(setting);
		((EditText) note.findViewById(R.id.et_cheat)).setText("年底回访");
		note.findViewById(R.id.tv_group_management_determine).performClick();
		assertTrue(AppTestSupport.pumpUntil(note::isFinishing, 10000));
		assertEquals("年底回访", server.data.contactNamed("周涛").getString("note"));

		returnResult(setting, note);
		returnResult(card, setting);
		// The new note is polled for on the card instead of being read once.
		assertTrue(AppTestSupport.pumpUntil(() -> listTexts((ListView) card.findViewById(R.id.listview))
				.contains("年底回访"), 10000));
	}

	@Test
	public void clientMovesToAnotherGroupThenIsDeleted() throws Exception {
		NameCardActivity card = openZhouTao();
		final ClientSettingActivity setting = openSetting(card);
		Spinner groups = (Spinner) setting.findViewById(R.id.sp_group_name);
		// The listener is called directly with position 1. Choosing a group alone moves the client
		// and closes settings.
		groups.getOnItemSelectedListener().onItemSelected(groups, null, 1, 1); // 默认分组
		assertTrue(AppTestSupport.pumpUntil(setting::isFinishing, 10000));
		// The server record now holds group 12, and 周涛 must show under 默认分组 at home.
		assertEquals(12, server.data.contactNamed("周涛").getInt("group"));
		ShadowLooper.idleMainLooper(); // the home screen hears of the change
		ListView mine = (ListView) home.findViewById(R.id.lv_main_private);
		tap(mine, "默认分组");
		assertTrue(position(mine, "周涛") > 0);

		// The card stays open after the move, so a second settings screen is opened from it for
		// the delete.
		returnResult(card, setting);
		final ClientSettingActivity again = openSetting(card);
		again.findViewById(R.id.rl_item6).performClick();
		// rl_item6 opens a dialog, and bn_determine on the latest dialog confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bn_determine).performClick();
		assertTrue(AppTestSupport.pumpUntil(again::isFinishing, 10000));
		assertEquals(null, server.data.contactNamed("周涛"));
		returnResult(card, again);
		// Receiving the delete result finishes the card as well.
		assertTrue(card.isFinishing());
		ShadowLooper.idleMainLooper();
		tap(mine, "默认分组");
		// After the delete, looking up 周涛 in the list gives -1.
		assertEquals(-1, position(mine, "周涛"));
	}
}
