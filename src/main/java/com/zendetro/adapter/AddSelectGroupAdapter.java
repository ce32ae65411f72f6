/*
 * Keeps a flat list of tree nodes that mirrors the rows on screen: expanding a department node
 * splices its children in after it, and collapsing it removes its descendants recursively. Each
 * row is a new AddSelectGroupView indented by level. Its check handler unchecks listed nodes with
 * other ids, pushes the state to the visible buttons and records the checked node in groups.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.AddSelectGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择组的适配器
 */
public class AddSelectGroupAdapter extends BaseAdapter {

	private static final String TAG = "NoticeSelectPersonAdapter";
	/**
	 * Visible rows in display order; starts as a copy of the constructor's list and grows or
	 * shrinks as groups open and close.
	 */
	private List<TreeNode> alls = new ArrayList<TreeNode>();// 数据源
	private Context context;


	/**
	 * Assigned only by the check handler's scan, to the last checked row it meets.
	 */
	private TreeNode groups;// 未选中时为空
	public AddSelectGroupAdapter(Context context, List<TreeNode> treeModels) {
		this.context = context;
		alls.addAll(treeModels);
	}
	public List<TreeNode> getAlls() {
		return alls;
	}
	public TreeNode getGroups() {
		return groups;
	}
	/**
	 * 关闭分组,数据操作
	 */
	public void closeGroup(TreeNode model, boolean isFrist) {

		model.setExpanded(false);// 关闭

		// Children that have children of their own are closed recursively with isFrist false,
		// which also removes them; leaf children are removed directly, so the whole subtree leaves
		// alls.
		for (int x = 0; x < model.getChildren().size(); x++) {
			TreeNode child = (TreeNode) model.getChildren().get(x);
			child.setExpanded(false);
			if (child.getChildren().size() > 0)// 有子节点则递归关闭
			{
				closeGroup(child, false);
			} else {
				alls.remove(child);
			}
		}
		
		if(model.getType() == 1){
			alls.remove(model);// 移除自身
		}

		// isFrist is true only for the row the user tapped, so that row stays listed while its
		// descendants go; a type 1 node is removed either way.
		if (!isFrist) {
			alls.remove(model);// 移除自身
		}

	}
	/**
	 * 点击item ,事件处理
	 */
	public void controllerItem(TreeNode model) {
		// Only type 0 rows react to a tap; other types change nothing and trigger no refresh.
		switch (model.getType()) {
		case 0:
			model.setExpanded(!model.isExpanded());
			if (model.isExpanded()) {
				// Example: with alls [A, B], expanding A with children c1, c2 inserts them at
				// index 1, giving [A, c1, c2, B]; grandchildren appear only once a child is
				// expanded in turn.
				int index = alls.indexOf(model);
				alls.addAll(index + 1, model.getChildren());
			} else {
				closeGroup(model, true);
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
	/**
	 * id与给定节点不同的节点都取消选中
	 */
	private void cleanouther(List<TreeNode> treeModels,TreeNode model)
	{
		for(int x = 0 ; x<treeModels.size() ; x ++){
			if(!treeModels.get(x).getId().equals(model.getId()) )
			{
				treeModels.get(x).setChecked(false);
			}
		}
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final TreeNode model = alls.get(position);

		// convertView is not reused; every call builds a new row view.
		AddSelectGroupView view = new AddSelectGroupView(context);
		view.setType(model.getType());// 设置类型

		switch (model.getType()) {
		// 部门
		case 0:// 部门
			view.setGroupName(model.getName());// 部门名字
			// Indent is 35 per level, so a level 2 node gets 70 left padding.
			view.setGroupPadding(model.getLevel() * 35, 0, 0, 0);// 按层级缩进
			view.setGroupChecked(model.isChecked());// 设置选中不选中


			if (model.isExpanded()) {
				view.setLogoBg(R.drawable.expand);// 设置展开不展开的背景
			} else {
				view.setLogoBg(R.drawable.normal);// 设置展开不展开的背景
			}

			view.setGroupCheckedListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					model.setChecked(isChecked);

					if(model.isChecked()){
						// Checking clears every row in alls whose id differs, so nodes sharing the
						// same id can stay checked together; unchecking leaves other rows alone.
						cleanouther(alls, model);
					}

					for(int l=0;l<alls.size();l++){
						TreeNode groups1 =alls.get(l);
						// 只有可见的条目才有对应的子视图
						View child = parent.getChildAt(parent instanceof AdapterView ? l - ((AdapterView<?>) parent).getFirstVisiblePosition() : l);
						if(groups1.isChecked()){//选中的组
							if (child != null) {
								CompoundButton check = (CompoundButton) child.findViewById(R.id.cb_group);// 布局里是 RadioButton
								check.setChecked(true);
							}
							groups = alls.get(l);
						}else if (child != null) {//未选中的取消勾选
							CompoundButton check = (CompoundButton) child.findViewById(R.id.cb_group);// 布局里是 RadioButton
							check.setChecked(false);
						}
					}
					
					//刷新界面
					notifyDataSetChanged();
				}
			});
			break;
		}
		return view;
	}
}
