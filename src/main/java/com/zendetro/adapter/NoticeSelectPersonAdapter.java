/*
 * Shows a tree of groups and people as a flat, indented list in which group rows expand, collapse
 * and can be ticked. The alls list holds the rows currently visible. controllerItem inserts a
 * group's direct children after it or calls closeGroup to strip all its descendants. Each tick
 * handler updates the shared groups list and the node's flags, then announces the change on
 * URIManager.NOTICE_PERSON_URI.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.AddSelectGroupView;
import com.zendetro.utils.URIManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeSelectPersonAdapter extends BaseAdapter {
	/**
	 * The visible rows in display order, starting as a copy of the root nodes; getCount, getItem
	 * and getView all index into it.
	 */
	private List<TreeNode> alls = new ArrayList<TreeNode>();
	private List<TreeNode> temp = new ArrayList<TreeNode>();
	/**
	 * Nodes whose checkbox was ticked, both groups and people, removed again when unticked;
	 * exposed through getGroups.
	 */
	private List<TreeNode> groups = new ArrayList<TreeNode>();
	private static final String TAG = "NoticeSelectPersonAdapter";
	private Context context;

	public NoticeSelectPersonAdapter(Context context, List<TreeNode> rootList)
	{
		this.context = context;
		alls.addAll(rootList);
		temp.addAll(rootList);
	}

	public List<TreeNode> getAlls() {
		return alls;
	}

	public List<TreeNode> getGroups() {
		return groups;
	}

	/**
	 * Removes every descendant of tmp from alls and marks each one collapsed, so a later expand
	 * shows the children closed. Example: collapsing root G with children A (holding leaf a1) and
	 * b removes a1, then A through the recursive call with isRoot false, then b; G stays. Removing
	 * a node that is not in alls does nothing.
	 */
	public void closeGroup(TreeNode tmp, boolean isRoot)// 关闭 -- 递归方法
	{
		tmp.setExpanded(false);
		for (int x = 0; x < tmp.getChildren().size(); x++) {
			TreeNode tnTemp = tmp.getChildren().get(x);
			tnTemp.setExpanded(false);

			if (tnTemp.getChildren().size() > 0) {
				closeGroup(tnTemp, false);// 递归
			} else
				alls.remove(tnTemp);// 没有子节点，直接删除
		}

		if (tmp.getType() == 1)// 孩子
			alls.remove(tmp);

		if (!isRoot)// 非根节点删除
			alls.remove(tmp);
	}

	public void controllerItem(TreeNode tn)// 控制器：展开或收起组
	{
		switch (tn.getType()) {
		case 0:
			tn.setExpanded(!tn.isExpanded());

			if (tn.isExpanded()) {
				// Children go right after the group, e.g. [G, H] with G holding [a, b] becomes [G,
				// a, b, H]; only direct children are added, since closeGroup left them collapsed.
				alls.addAll(alls.indexOf(tn) + 1, tn.getChildren());
			} else {
				closeGroup(tn, true);
			}

			notifyDataSetChanged();
			break;
		case 1:
			break;
		}
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * isCheck decides whether a row's checkbox is shown, separate from isChecked, which is its
	 * ticked state; it recurses through every nested group.
	 */
	private void setNodeCheck(List<TreeNode> list, boolean isCheck) {
		for (TreeNode t : list) {
			t.setCheck(isCheck);
			if (t.getType() == 0) {
				setNodeCheck(t.getChildren(), isCheck);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TreeNode node = alls.get(position);
		AddSelectGroupView view = new AddSelectGroupView(context);
		view.setType(node.getType());
		switch (node.getType()) {
		case 0:
			view.setGroupName(node.getName());
			// Indents by depth, e.g. level 2 gives 70 pixels of left padding.
			view.setGroupPadding(35 * node.getLevel(), 0, 0, 0);
			view.setGroupChecked(node.isChecked());
			if (node.isExpanded()) {
				view.setLogoBg(R.drawable.expand);
			} else {
				view.setLogoBg(R.drawable.normal);
			}
			view.setGroupCheckedListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						final boolean isChecked) {
					if (isChecked) {
						groups.add(node);
					} else {
						groups.remove(node);
					}
					// Ticking a group hides the checkboxes of all its descendants, and unticking
					// shows them again, so a person cannot be picked on their own under a ticked
					// group.
					setNodeCheck(node.getChildren(), !isChecked);
					node.setChecked(isChecked);
					NoticeSelectPersonAdapter.this.notifyDataSetChanged();
					context.getContentResolver().notifyChange(
							URIManager.NOTICE_PERSON_URI, null);
				}
			});
			if (node.isCheck()) {
				view.setGroupCheckBox(View.VISIBLE);
			} else {
				view.setGroupCheckBox(View.INVISIBLE);
			}
			break;
		case 1:
			view.setPersonName(node.getName());
			view.setPersonPadding(35 * node.getLevel(), 0, 0, 0);
			view.setPersonChecked(node.isChecked());
			view.setLogo(R.drawable.face_male);
			view.setPersonCheckedListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						groups.add(node);
					} else {
						groups.remove(node);
					}
					node.setChecked(isChecked);

					context.getContentResolver().notifyChange(
							URIManager.NOTICE_PERSON_URI, null);
				}
			});
			if (node.isCheck()) {
				view.setPersonCheckBox(View.VISIBLE);
			} else {
				view.setPersonCheckBox(View.INVISIBLE);
			}
			break;
		}
		return view;
	}
}
