/*
 * Shows one row per SMS conversation: a fixed SMS icon, the name, the last message and its date,
 * all read from SMSBean. refreshAdapter copies new rows into the list held since construction, so
 * that same list object stays in step with the rows on screen.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.SMSBean;

import java.util.List;

/**
 * 短信会话列表：每个号码一行，显示名称、最后一条短信和时间
 */
public class SMSShowAdapter extends BaseAdapter {
	private Context context;
	private List<SMSBean> list;

	public SMSShowAdapter(Context context, List<SMSBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Copies the rows into the list given to the constructor, so the caller's list keeps
	 * matching the rows shown (its click handler indexes it).
	 */
	public void refreshAdapter(List<SMSBean> list) {
		// The identity check matters: passing the held list itself would otherwise clear it before
		// addAll and leave it empty.
		if (list != this.list) {
			this.list.clear();
			this.list.addAll(list);
		}
		notifyDataSetChanged();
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
		View view;
		ViewHolder holder;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.sms_show_adapter_view, null);
			holder = new ViewHolder();
			holder.tv_sms_name = (TextView) view.findViewById(R.id.tv_sms_name);
			holder.tv_sms_content = (TextView) view.findViewById(R.id.tv_sms_content);
			holder.tv_sms_date = (TextView) view.findViewById(R.id.tv_sms_date);
			holder.iv_sms_face = (ImageView) view.findViewById(R.id.iv_sms_face);
			view.setTag(holder);
		}
		SMSBean sms = list.get(position);
		// Every row gets the same icon, set again on each bind.
		holder.iv_sms_face.setImageResource(R.drawable.sms_icon);
		holder.tv_sms_name.setText(sms.getName());
		holder.tv_sms_content.setText(sms.getContent());
		// The date is shown as the stored string, with no formatting here.
		holder.tv_sms_date.setText(sms.getDate());
		return view;
	}

	static class ViewHolder {
		TextView tv_sms_name, tv_sms_content, tv_sms_date;
		ImageView iv_sms_face;
	}
}
