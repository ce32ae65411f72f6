/*
 * Hosts a group chat inside a SlidingMenu: the menu wraps the content layout and becomes the
 * activity's content view, and the behind view is set through setBehindContentView. The
 * SlidingActivityBase methods forward to that one SlidingMenu, with the secondary menu mapped onto
 * the single menu.
 */
package com.zendetro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zendetro.domain.TreeNode;
import com.zendetro.fragment.ChatMenuFragment;
import com.zendetro.fragment.ChatMsgFragment;
import com.zendetro.internal.SlidingActivityBase;
import com.zendetro.ui.SlidingMenu;

import java.util.List;

/**
 * 多人会话：内容是聊天界面（ChatMsgFragment），侧滑菜单里是成员列表（ChatMenuFragment）。
 * 成员由启动方放在 extra "person"（ArrayList&lt;TreeNode&gt;）里
 */
public class GroupChatMsgActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setContent(R.layout.group_chat_content_frame);
		// slidingMenu must be assigned before setBehindContentView, which writes the menu into it.
		setContentView(slidingMenu);
		setBehindContentView(R.layout.group_chat_menu_frame);
		// 重建时 FragmentManager 会恢复这两个 fragment
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new ChatMsgFragment())
					.replace(R.id.menu_frame, new ChatMenuFragment())
					.commit();
		}
	}

	/**
	 * 会话成员
	 */
	@SuppressWarnings("unchecked")
	public List<TreeNode> getPerson() {
		// Gives null when the extra is absent; the cast is unchecked, so a wrong element type
		// shows up only when an element is used.
		return (List<TreeNode>) getIntent().getSerializableExtra("person");
	}

	@Override
	public void setBehindContentView(int id) {
		slidingMenu.setMenu(id);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// SlidingMenu lays the menu out itself
		slidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	/**
	 * 只有一个菜单
	 */
	@Override
	public void showSecondaryMenu() {
		slidingMenu.showMenu();
	}

	/**
	 * 没有 ActionBar，无需处理
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
