/*
 * Lists call log entries by name with a single number, chosen as the first non-empty one among the
 * mobile, the second mobile and the telephone. Each value shown is also logged. Rows are inflated
 * anew for every position.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.CallLogBean;
import com.zendetro.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchSIPLocalAdapter extends BaseAdapter {
	private final String TAG = "SearchSIPLocalAdapter";
	AnimationDrawable mAnimation=null;  
	private Context context;
	private ArrayList<CallLogBean> infos;
	/**
	 * Leaves infos null, while every other method reads it.
	 */
	public SearchSIPLocalAdapter() {
	}

	public SearchSIPLocalAdapter(Context context, ArrayList<CallLogBean> infos) {
		this.context = context;
		this.infos = infos;
	}

	/**
	 * infos is the list passed at construction, so its owner sees the new contents as well.
	 */
	public void refreshAdapter(List<CallLogBean> blist) {
		infos.clear();// 必须先清空，否则会再次添加重复的数据！
		infos.addAll(blist);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		CallLogBean calllog = infos.get(position);

		// A fresh row each time, so a number from another entry can't linger when this entry has
		// none.
		View view = View.inflate(context, R.layout.search_sip_local_layout,
				null);
		TextView sip_name = (TextView) view.findViewById(R.id.sip_name);
		TextView sip_num = (TextView) view.findViewById(R.id.sip_num);

		sip_name.setText(calllog.getName());
		Logger.i(TAG, "calllog.getName():" + calllog.getName());
		// If all three numbers are empty, the number view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(calllog.getMobile())) {
			sip_num.setText(calllog.getMobile());
			Logger.i(TAG, "calllog.getMobile():" + calllog.getMobile());
		} else if (!TextUtils.isEmpty(calllog.getMobile2())) {
			sip_num.setText(calllog.getMobile2());
			Logger.i(TAG, "calllog.getMobile2():" + calllog.getMobile2());
		} else if (!TextUtils.isEmpty(calllog.getTel())) {
			sip_num.setText(calllog.getTel());
			Logger.i(TAG, "calllog.getTel():" + calllog.getTel());
		}

		return view;

	}
}
