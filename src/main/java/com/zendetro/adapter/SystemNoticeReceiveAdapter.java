/*
 * Lists received notices with title, publisher, date and a read or unread icon. For a notice that
 * holds only a publisher id, the name is looked up in StructureDao at bind time. That name is
 * written back into the SystemNotice, so later binds and other readers of the object skip the
 * lookup. refreshAdapter copies into the held list, while refreshAdapterNew swaps the reference;
 * after a swap, refreshAdapter copies into the new list.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.SystemNotice;

import java.util.List;

/**
 * 收到的公告列表：标题、发布人、日期和已读/未读图标
 */
public class SystemNoticeReceiveAdapter extends BaseAdapter {
	private Context context;
	private List<SystemNotice> notices;
	private StructureDao structureDao;

	public SystemNoticeReceiveAdapter(Context context, List<SystemNotice> notices) {
		this.context = context;
		this.notices = notices;
		structureDao = new StructureDao(context);
	}

	/**
	 * Copies the rows into the list given to the constructor, so the caller's list keeps
	 * matching the rows shown.
	 */
	public void refreshAdapter(List<SystemNotice> notices) {
		// Without the identity check, refreshing with the held list would clear it and then add
		// nothing back.
		if (notices != this.notices) {
			this.notices.clear();
			this.notices.addAll(notices);
		}
		notifyDataSetChanged();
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

	/**
	 * Returns the typed notice, so callers need no cast.
	 */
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
			view = View.inflate(context, R.layout.system_notice_receive_item, null);
			holder = new ViewHolder();
			holder.tv_notice_title = (TextView) view.findViewById(R.id.tv_notice_title);
			holder.tv_notice_sender = (TextView) view.findViewById(R.id.tv_notice_sender);
			holder.tv_notice_date = (TextView) view.findViewById(R.id.tv_notice_date);
			holder.iv_notice_read = (ImageView) view.findViewById(R.id.iv_notice_read);
			view.setTag(holder);
		}
		SystemNotice notice = notices.get(position);
		holder.tv_notice_title.setText(notice.getTitle());
		// 本地存的公告只有发布人id，到组织架构里查名字
		String sender = notice.getSenderName();
		// Sender 0 is never looked up. Once a non-empty name is cached it is reused, but a null or
		// empty lookup result is looked up again on every bind, and the next line shows it as an
		// empty name.
		if (TextUtils.isEmpty(sender) && notice.getSender() != 0) {
			sender = structureDao.findNameById(String.valueOf(notice.getSender()));
			notice.setSenderName(sender);// 详情页（SystemNoticeActivity）读的也是它
		}
		holder.tv_notice_sender.setText("发布人: " + (sender == null ? "" : sender));
		holder.tv_notice_date.setText(notice.getDate());
		// Only read_flag 1 counts as read; any other value shows the unread icon.
		if (notice.getRead_flag() == 1) {
			holder.iv_notice_read.setImageResource(R.drawable.mine_mynotice_read_xhdpi);
		} else {
			holder.iv_notice_read.setImageResource(R.drawable.mine_mynotice_noread_xhdpi);
		}
		return view;
	}

	static class ViewHolder {
		TextView tv_notice_title, tv_notice_sender, tv_notice_date;
		ImageView iv_notice_read;
	}
}
