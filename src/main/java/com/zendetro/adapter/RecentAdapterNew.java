/*
 * Binds recent conversations to rows showing the contact's name and id, the last message text, its
 * time, a send-state icon, a presence icon and a default face drawable. The list is held by
 * reference: add and refreshAdapter change it in place, refreshData swaps in another list object,
 * and each then calls notifyDataSetChanged so the list view rebinds. getView sets every child
 * view's content or visibility on each bind because rows are recycled.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.domain.Recent;
import com.zendetro.packet.utils.TimeUtils;
import com.zendetro.ui.RoundImageView;

import java.util.ArrayList;

public class RecentAdapterNew extends BaseAdapter {
	private static final String TAG = "RecentAdapter";
	private Context context;
	private RecentDao dao;
	private ArrayList<Recent> list;

	public RecentAdapterNew(Context context, ArrayList<Recent> list) {
		this.context = context;
		this.list = list;
		dao = new RecentDao(context);
	}
	
	public ArrayList<Recent> getRecentAlls() {
		return list;
	}
	
	/**
	 * 将会话添加至队列末尾，并刷新adapter
	 * @param node
	 */
	public void add(Recent node){
		if(list!=null){
			list.add(node);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps the given list itself, not a copy, so later add or refreshAdapter calls change the
	 * caller's list.
	 */
	public void refreshData(ArrayList<Recent> nodes) {
		list = null;
		list = nodes;
		notifyDataSetChanged();
	}

	/**
	 * Refills the current list object, which after refreshData is the one last passed in.
	 */
	public void refreshAdapter() {
		list.clear();
		list.addAll(dao.findAll());
		this.notifyDataSetChanged();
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
		// A recycled row brings its ViewHolder in the tag; only a newly inflated row looks up its
		// child views.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.recent_item_view, null);
			holder = new ViewHolder();
			holder.tv_recent_name = (TextView) view
					.findViewById(R.id.tv_recent_name);
			holder.tv_recent_content = (TextView) view
					.findViewById(R.id.tv_recent_content);
			holder.tv_recent_date = (TextView) view
					.findViewById(R.id.tv_recent_date);
			holder.iv_recent_face = (RoundImageView) view
					.findViewById(R.id.iv_recent_face);
			holder.tv_recent_num = (TextView) view
					.findViewById(R.id.tv_recent_num);
			holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
			holder.iv_recent_msg_status = (ImageView) view
					.findViewById(R.id.iv_recent_msg_status);
			view.setTag(holder);
		}

		Recent recent = (Recent) list.get(position);
		// Message state 0 shows the failed icon, 1 the sending icon, and any other value hides the
		// icon.
		if (recent.getMsgState() == 0) {
			holder.iv_recent_msg_status
					.setImageResource(R.drawable.msg_send_failed);
			holder.iv_recent_msg_status.setVisibility(View.VISIBLE);
		} else if (recent.getMsgState() == 1) {
			holder.iv_recent_msg_status
					.setImageResource(R.drawable.msg_sending);
			holder.iv_recent_msg_status.setVisibility(View.VISIBLE);
		} else {
			holder.iv_recent_msg_status.setVisibility(View.GONE);
		}

		holder.tv_recent_name.setText(new StringBuilder()
				.append(recent.getName()).append("(")
				.append(recent.getTargetId()).append(")").toString());// 设置会话的真实名字

			// The stored message is shown as it is, with nothing trimmed from it.
			holder.tv_recent_content.setText(recent.getMessage());
			
		holder.tv_recent_date.setText(TimeUtils.formatDate(recent.getDate()));
		
		// The unread badge is hidden on every row, whatever the item's count.
		holder.tv_recent_num.setVisibility(View.GONE);

		// A state above 0 gives a colored face by sex (0 female, any other value male) and a
		// presence icon. States 3 and 4 share the busy icon, while 1 and unlisted values hide it
		// with INVISIBLE, keeping its space.
		if (recent.getState() > 0) {
			if (recent.getSex() == 0) {
				holder.iv_recent_face.setImageResource(R.drawable.female);
			} else {
				holder.iv_recent_face.setImageResource(R.drawable.male);
			}
			holder.iv_status.setVisibility(View.VISIBLE);

			switch (recent.getState()) {

			case 2:
				holder.iv_status.setImageResource(R.drawable.leave_logo);
				break;
			case 3:
				holder.iv_status.setImageResource(R.drawable.busy_logo);
				break;
			case 4:
				holder.iv_status.setImageResource(R.drawable.busy_logo);
				break;
			case 5:
				holder.iv_status.setImageResource(R.drawable.mobile_logo);
				break;
			default:
				holder.iv_status.setVisibility(View.INVISIBLE);
				break;

			}
		} else {
				// A state of 0 or below gives a gray face and no presence icon.
				if (recent.getSex() == 0) {
					holder.iv_recent_face
							.setImageResource(R.drawable.female_gray);
				} else {
					holder.iv_recent_face.setImageResource(R.drawable.male_gray);
				}
				holder.iv_status.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Caches the row's child views, found once when the row is inflated and stored as the row's
	 * tag.
	 */
	static class ViewHolder {
		TextView tv_recent_name;
		TextView tv_recent_content;
		TextView tv_recent_date;
		RoundImageView iv_recent_face;
		TextView tv_recent_num;
		ImageView iv_status;
		ImageView iv_recent_msg_status;

	}


}
