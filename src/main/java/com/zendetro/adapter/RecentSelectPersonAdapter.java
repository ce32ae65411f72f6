/*
 * Shows TreeNode entries as rows with the name, the id in brackets, the parent node's name (or the
 * company when there is no parent) and a letter header. Sections are identified by the character
 * code of a node's first sort letter. Each row calls getSectionForPosition and then
 * getPositionForSection, and shows the header only on the first row of its section. The status
 * given at construction decides which screen the info button opens, and the tapped node goes to it
 * as the "node" extra.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendetro.NameCardActivity;
import com.zendetro.R;
import com.zendetro.StructureInfoActivity1;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.UserInfo;

import java.util.List;

public class RecentSelectPersonAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;
	private List<TreeNode> nodes;
	/**
	 * 0 opens StructureInfoActivity1 and 1 opens NameCardActivity from the info button; any other
	 * value makes the button do nothing.
	 */
	private int status;
	
	public RecentSelectPersonAdapter(Context context,List<TreeNode> nodes,int status) {
		this.context = context;
		this.nodes = nodes;
		this.status = status;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
	 * list show up at the next redraw.
	 */
	public void refreshData(List<TreeNode> cNodes) {
		nodes = null;
		nodes = cNodes;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return nodes.size();
	}

	public List<TreeNode> getNodes() {
		return nodes;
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
		// Builds a fresh row on every call and ignores convertView, so no state from an earlier
		// row can carry over.
		View view = View.inflate(context, R.layout.structure_select_person_adapter_view, null);
		LinearLayout ll_letter = (LinearLayout) view.findViewById(R.id.ll_letter);
		TextView tv_letter = (TextView) view.findViewById(R.id.tv_letter);
		TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
		ImageView iv_face = (ImageView) view.findViewById(R.id.iv_face);
		TextView tv_select_name = (TextView) view.findViewById(R.id.tv_select_name);
		TextView tv_select_department = (TextView) view.findViewById(R.id.tv_select_department);
		ImageView iv_sms = (ImageView) view.findViewById(R.id.iv_sms);
		ImageView iv_sip = (ImageView) view.findViewById(R.id.iv_sip);
		ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);
		ImageView iv_info = (ImageView) view.findViewById(R.id.iv_info);
		
		tv_no.setVisibility(View.VISIBLE);
		
		// Final because the info click listener captures it and uses it after getView has
		// returned.
		final TreeNode node = nodes.get(position);
		tv_select_name.setText(node.getName());
		tv_no.setText("("+node.getId()+")");
		if (node.getParentNode()!=null) {
			tv_select_department.setText(node.getParentNode().getName());
		}else {
			tv_select_department.setText(UserInfo.company);
		}
		
		// For sort letters "A","A","B": row 1 has section 65, and the first row matching 65 is row
		// 0, so row 1 gets no header. Row 2 is the first 'B', so it gets one.
		int section = getSectionForPosition(position);
		int secPos = getPositionForSection(section);
		if (position==secPos) {
			ll_letter.setVisibility(View.VISIBLE);
			tv_letter.setText(node.getSortLetters());
		} else {
			ll_letter.setVisibility(View.GONE);
		}
		
		iv_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (status==0) {
					Intent intent = new Intent(context, StructureInfoActivity1.class);
					intent.putExtra("node", node);
					context.startActivity(intent);
				} else if(status == 1){
					Intent intent = new Intent(context, NameCardActivity.class);
					intent.putExtra("node", node);
					context.startActivity(intent);
				}
			}
		});
		
		return view;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied. The indexer works only through the character codes
		// below.
		return null;
	}
	
	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first match or -1. It assumes every node has non-empty
		// sort letters, because charAt(0) is read.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = nodes.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw first character as its code, without the uppercasing that
		// getPositionForSection applies.
		return nodes.get(position).getSortLetters().charAt(0);
	}

}
