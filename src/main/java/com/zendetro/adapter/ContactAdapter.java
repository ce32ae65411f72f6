/*
 * Feeds an expandable list of contact groups, each group being a name with child entries read from
 * CommonNumberDao. Group names load once in the constructor. A group's child list loads the first
 * time getChildrenCount asks for it and is kept in map, keyed by group position, so getChild and
 * getChildView read from that cache. The list widget counts a group's children before it draws
 * them, which is the order this cache relies on. Group rows show the name and a child count
 * fetched straight from the DAO.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.db.dao.CommonNumberDao;

import java.util.HashMap;
import java.util.List;

public class ContactAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupItems;
	/**
	 * Children per group position, filled lazily by getChildrenCount; it starts empty and gains an
	 * entry only when a group is counted.
	 */
	private HashMap<Integer, List<String>> map;

	public ContactAdapter(Context context) {
		super();
		this.context = context;
		this.map = new HashMap<Integer, List<String>>();
		this.groupItems = CommonNumberDao.getGroupItems();
	}
	
	public List<String> getGroupItems(){
		return groupItems;
	}
	
	public HashMap<Integer, List<String>> getChildren(){
		return map;
	}

	@Override
	public int getGroupCount() {
		return groupItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> children;
		// The DAO is queried at most once per group. Later calls hit the cache, including for a
		// group that loaded zero children.
		if (map.containsKey(groupPosition)) {
			children = map.get(groupPosition);
		} else {
			children = CommonNumberDao.getChildItems(groupPosition);
			map.put(groupPosition, children);
		}
		return children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads only the cache, so getChildrenCount must already have run for this group.
		return map.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View view = View.inflate(context, R.layout.contact_group_item, null);
		TextView tv_contact_name = (TextView) view.findViewById(R.id.tv_contact_name);
		TextView tv_contact_count = (TextView) view.findViewById(R.id.tv_contact_count);
		
		tv_contact_name.setText(groupItems.get(groupPosition));
		
		int count = CommonNumberDao.getChildItems(groupPosition).size();
		tv_contact_count.setText(String.valueOf(count));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.contact_child_item, null);
		ImageView face = (ImageView) view.findViewById(R.id.iv_face);
		TextView tv_contact_child_name = (TextView) view.findViewById(R.id.tv_contact_child_name);
		TextView tv_contact_child_num = (TextView) view.findViewById(R.id.tv_contact_child_num);
		// each child entry holds "name\nnumber"
		String[] strs = map.get(groupPosition).get(childPosition).split("\n");
		tv_contact_child_name.setText(strs[0]);
		tv_contact_child_num.setText(strs[1]);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
