/*
 * Lists sent notices with title, an optional receiver line, date and a read/unread count.
 * refreshAdapterNew keeps the caller's list itself instead of copying it, so later changes to that
 * list appear after the next notifyDataSetChanged.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.SystemNotice;

import java.util.List;

/**
 * 发出的公告列表：标题、接收人、日期和已读/未读人数
 */
public class SystemNoticeSendAdapter extends BaseAdapter {
	private Context context;
	private List<SystemNotice> notices;

	public SystemNoticeSendAdapter(Context context, List<SystemNotice> notices) {
		this.context = context;
		this.notices = notices;
	}

	/**
	 * Shows the given list itself from now on.
	 */
	public void refreshAdapterNew(List<SystemNotice> notices) {
		this.notices = notices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public SystemNotice getItem(int position) {
		return notices.get(position);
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
			view = View.inflate(context, R.layout.system_notice_send_item, null);
			holder = new ViewHolder();
			holder.tv_notice_title = (TextView) view.findViewById(R.id.tv_notice_title);
			holder.tv_notice_receiver = (TextView) view.findViewById(R.id.tv_notice_receiver);
			holder.tv_notice_date = (TextView) view.findViewById(R.id.tv_notice_date);
			holder.tv_notice_state = (TextView) view.findViewById(R.id.tv_notice_state);
			view.setTag(holder);
		}
		SystemNotice notice = notices.get(position);
		holder.tv_notice_title.setText(notice.getTitle());
		// 服务器返回的发出公告不带接收人，有才显示
		if (TextUtils.isEmpty(notice.getReceiver())) {
			holder.tv_notice_receiver.setVisibility(View.GONE);
		} else {
			// VISIBLE must be restored here because rows are recycled: a row that hid the receiver
			// for an earlier notice would otherwise stay hidden.
			holder.tv_notice_receiver.setVisibility(View.VISIBLE);
			holder.tv_notice_receiver.setText("接收人: " + notice.getReceiver());
		}
		holder.tv_notice_date.setText(notice.getDate());
		// For example, read 3 and unread 2 show "3人已读,2人未读".
		holder.tv_notice_state.setText(notice.getRead() + "人已读," + notice.getUnread() + "人未读");
		return view;
	}

	static class ViewHolder {
		TextView tv_notice_title, tv_notice_receiver, tv_notice_date, tv_notice_state;
	}
}
