/*
 * Shows a flat list of TreeNode people, one freshly inflated row per item with name, check state
 * and department. The first character of each node's sort letters serves as its section code.
 * getView asks getSectionForPosition for a row's section and getPositionForSection for the first
 * row with that section, and shows the letter header only on that first row. Headers therefore sit
 * above a whole letter group only when nodes with the same leading letter are adjacent.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.UserInfo;

import java.util.List;

// 选人界面
public class SelectPersonAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<TreeNode> nodes;

	public SelectPersonAdapter(Context context, List<TreeNode> nodes) {
		this.context = context;
		this.nodes = nodes;
	}

	/**
	 * Replaces the backing list reference and redraws; the adapter keeps the caller's list itself,
	 * so later changes to that list appear on the next redraw.
	 */
	public void refreshData(List<TreeNode> nodes) {
		this.nodes = null;
		this.nodes = nodes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no state from an
		// earlier row carries over.
		View view = View.inflate(context,
				R.layout.select_person_adapter_view, null);
		LinearLayout ll_letter = (LinearLayout) view
				.findViewById(R.id.ll_letter);
		TextView tv_letter = (TextView) view.findViewById(R.id.tv_letter);
		CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		ImageView iv_face = (ImageView) view.findViewById(R.id.iv_face);
		TextView tv_select_name = (TextView) view
				.findViewById(R.id.tv_select_name);
		TextView tv_select_department = (TextView) view
				.findViewById(R.id.tv_select_department);
		TreeNode node = nodes.get(position);
		tv_select_name.setText(node.getName());
		cb_select.setChecked(node.isChecked());
		// Department falls back to UserInfo.company when the node has no parent node.
		if (node.getParentNode() != null) {
			tv_select_department.setText(node.getParentNode().getName());
		} else {
			tv_select_department.setText(UserInfo.company);
		}
		// Example: sort letters "A", "A", "B" give row 1 section 65, but getPositionForSection(65)
		// returns 0, so row 1 hides its header while rows 0 and 2 show theirs.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			ll_letter.setVisibility(View.VISIBLE);
			tv_letter.setText(node.getSortLetters());
		} else {
			ll_letter.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public Object[] getSections() {
		// No section array is offered, so getSections gives nothing for a fast-scroll index to
		// display.
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan returning the first index whose upper-cased first sort character equals
		// sectionIndex as a char code, or -1 when none match; an empty sort string throws at
		// charAt(0).
		for (int i = 0; i < getCount(); i++) {
			String sortStr = nodes.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the raw char code of the first sort letter as stored, e.g. 'B' gives 66.
		return nodes.get(position).getSortLetters().charAt(0);
	}
}
