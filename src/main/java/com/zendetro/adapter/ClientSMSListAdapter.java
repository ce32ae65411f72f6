/*
 * Shows an SMS conversation, picking a received or sent bubble layout for each message, and
 * scrolls the given ListView to the newest row after every refresh.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.SMSBean;

import java.util.ArrayList;

public class ClientSMSListAdapter extends BaseAdapter {
	private ArrayList<SMSBean> list;
	private Context context;
	private ListView lv;

	public ClientSMSListAdapter(Context context, ArrayList<SMSBean> list,
			ListView lv) {
		this.context = context;
		this.list = list;
		this.lv = lv;
	}

	/**
	 * The list passed in must be a different object from this.list, because clear() runs first.
	 * With an empty list, setSelection receives -1.
	 */
	public void refreshAdapter(ArrayList<SMSBean> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
		lv.setSelection(this.getCount() - 1);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SMSBean sms = list.get(position);
		View view;
		// Type 1 uses the received layout and every other type uses the sent layout. convertView
		// is ignored, so each call inflates a new view.
		switch (sms.getType()) {
		case 1:
			// from
			view = View.inflate(context, R.layout.sms_from_adapter, null);
			break;
		default:
			// to
			view = View.inflate(context, R.layout.sms_send_adapter, null);
			break;
		}
		TextView tv_sms_content = (TextView) view.findViewById(R.id.tv_sms_content);
		TextView tv_sms_time = (TextView) view.findViewById(R.id.tv_sms_time);
		tv_sms_content.setText(sms.getContent());
		tv_sms_time.setText(sms.getDate());
		return view;
	}
}
