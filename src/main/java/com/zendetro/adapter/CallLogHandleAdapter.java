/*
 * Lists action names as plain text rows, one row per string of the list given to the constructor;
 * the item id is the row position.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendetro.R;

import java.util.List;

/**
 * 通话记录操作菜单（sip拨打、直接拨打、发送短信…），每行一个操作名
 */
public class CallLogHandleAdapter extends BaseAdapter {
	private Context context;
	private List<String> handles;

	public CallLogHandleAdapter(Context context, List<String> handles) {
		this.context = context;
		this.handles = handles;
	}

	@Override
	public int getCount() {
		return handles.size();
	}

	@Override
	public Object getItem(int position) {
		return handles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, because its only text view is looked up and rewritten
		// on every bind.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.calllog_handle_item, null);
		TextView tv_handle = (TextView) view.findViewById(R.id.tv_handle);
		tv_handle.setText(handles.get(position));
		return view;
	}
}
