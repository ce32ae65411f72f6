/*
 * Backs an expandable organisation tree in a list, where each TreeNode is a group (type 0) or a
 * person (type 1). alls holds the visible rows in display order. controllerItem expands a group by
 * inserting its children right after it, or collapses it through closeGroup, which removes
 * descendants from alls recursively. getView binds a StructureView per row, counts people under
 * each group, and wires the group-chat and name-card launches. The constructor and refreshAdapter
 * fill temp alongside alls.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendetro.GroupChatMsgActivity;
import com.zendetro.NameCardActivity;
import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.StructureView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部控件适配器
 */
public class ClientAdapter extends BaseAdapter {
	private static final String TAG = "ClientAdapter";
	// 用于存储根目录下子节点
	private List<TreeNode> alls = new ArrayList<TreeNode>();
	// 用于存储根目录下子节点的副本
	private List<TreeNode> temp = new ArrayList<TreeNode>();
	/**
	 * People collected for the group-chat launch; cleared before each getPerson pass.
	 */
	private List<TreeNode> person = new ArrayList<TreeNode>();
	private Context context;
	/**
	 * Scratch counter shared across rows: getView zeroes it for each group row, and
	 * getEmployeeCount fills it, so it is only meaningful right after that call.
	 */
	private int employeeCount;
	private int onLineCount;
	private boolean isPublic;

	public ClientAdapter(Context context, List<TreeNode> rootList,
			boolean isPublic) {
		this.context = context;
		this.alls.addAll(rootList);
		this.temp.addAll(rootList);
		this.isPublic = isPublic;
	}

	public void refreshAdapter(List<TreeNode> rootList) {
		alls.clear();
		temp.clear();
		alls.addAll(rootList);
		temp.addAll(rootList);
		notifyDataSetChanged();
	}

	public List<TreeNode> getAlls() {
		return alls;
	}

	/**
	 * 获取节点下的人数
	 * 
	 * @param nodeList
	 */
	private void getEmployeeCount(List<TreeNode> nodeList) {
		// Adds to employeeCount without resetting it, so the caller must zero it first. Every
		// type-1 node at any depth is counted, and nodes of any other type are descended into.
		for (TreeNode node : nodeList) {
			if (node.getType() == 1) {
				employeeCount++;
			} else {
				getEmployeeCount(node.getChildren());
			}
		}
	}

	/**
	 * 获取节点下的所有人员
	 * 
	 * @param nodeList
	 */
	public void getPerson(List<TreeNode> nodeList) {
		// Appends to person without clearing it; non-person nodes are searched recursively, so
		// people at every depth are collected.
		for (TreeNode node : nodeList) {
			if (node.getType() == 1) {
				person.add(node);
			} else {
				getPerson(node.getChildren());
			}
		}
	}

	/**
	 * 关闭节点下的所有节点 递归算法
	 * 
	 * @param node
	 * @param isRoot
	 */
	public void closeGroup(TreeNode node, boolean isRoot) {
		// Clears the expanded flag on node and every descendant. Leaf children are removed from
		// alls here, while children that have children of their own remove themselves in the
		// recursive call through the isRoot false branch. Removing a node that is not in alls does
		// nothing, so already-collapsed sub-groups pass through safely. The root stays visible
		// unless it is a person.
		node.setExpanded(false);
		for (int x = 0; x < node.getChildren().size(); x++) {
			TreeNode childNode = node.getChildren().get(x);
			childNode.setExpanded(false);
			if (childNode.getChildren().size() > 0) {
				closeGroup(childNode, false);
			} else {
				alls.remove(childNode);
			}
		}
		if (node.getType() == 1)
			alls.remove(node);
		if (!isRoot) // 不是根节点中的直接子节点
			alls.remove(node);
	}

	/**
	 * 展开或收起组节点
	 * 
	 * @param node
	 */
	public void controllerItem(TreeNode node) {
		// Only group nodes react. Expanding inserts just the direct children after the node, so
		// deeper levels appear only when they are expanded themselves.
		switch (node.getType()) {
		case 0:
			node.setExpanded(!node.isExpanded());
			if (node.isExpanded()) {
				alls.addAll(alls.indexOf(node) + 1, node.getChildren());
			} else {
				closeGroup(node, true);
			}
			notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TreeNode node = alls.get(position);
		StructureView view = null;
		if (convertView != null) {
			view = (StructureView) convertView;
		} else {
			view = new StructureView(context);
		}
		view.hidenSeparate();
		view.setType(node.getType());
		switch (node.getType()) {
		case 0: // 处理节点为组结构
			view.setGroupName(node.getName());
			// Indent grows by 35 per level, e.g. level 2 gives a left padding of 70.
			view.setGroupPadding(node.getLevel() * 35, 0, 0, 0);
			employeeCount = 0;
			onLineCount = 0;
			this.getEmployeeCount(node.getChildren());
			view.setSumCount(String.valueOf(employeeCount));
			view.setOnlineCount(String.valueOf(onLineCount));
			// 判断过节点展开与否，是替换不同图标
			if (node.isExpanded())
				view.setLogoBg(R.drawable.arrow01_xhdpi);
			else
				view.setLogoBg(R.drawable.arrow02_xhdpi);
			view.setGroupChatListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// person is rebuilt on every click from this group's subtree and sent as a
					// Serializable extra; the cast holds because it is an ArrayList.
					person.clear();
					getPerson(node.getChildren());
					Intent intent = new Intent(context, GroupChatMsgActivity.class);
					intent.putExtra("person", (Serializable)person);
					context.startActivity(intent);
				}
			});
			break;
		case 1: // 处理节点为子结构
			view.setPersonName(node.getName());
			view.setPersonPadding(node.getLevel() * 35, 0, 0, 0);
			view.setPhoneNumber(node.getMobile());
			view.showPhoneNumber();

			// An icon of -1 means no custom icon: sex 1 picks the male image, and any other value
			// picks the female one.
			if (node.getIcon() == -1) {
				if (node.getSex() == 1)
					view.setLogo(R.drawable.male);
				else
					view.setLogo(R.drawable.female);
			} else {
				view.setLogo(node.getIcon());
			}
			view.setPersonalInformationListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NameCardActivity.class);
					intent.putExtra("node", node);
					intent.putExtra("isPublic", isPublic);
					context.startActivity(intent);
				}
			});
			break;
		}
		return view;
	}
}
