/*
 * Shows group members as rows of avatar and name, taken from a list of TreeNode. An avatar value
 * other than null or "-1" is loaded from the HTTP server under /otm/avator/, using whatever
 * Server.HTTP holds when the row is bound. Otherwise, or when loading fails, a male or female
 * default picture is chosen by sex.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.Server;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 群聊侧滑菜单里的成员列表：头像和姓名
 */
public class PersonAdapter extends BaseAdapter {
	private ArrayList<TreeNode> person;
	private Context context;

	public PersonAdapter(ArrayList<TreeNode> person, Context context) {
		this.person = person;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return person == null ? 0 : person.size();
	}

	@Override
	public Object getItem(int position) {
		return person.get(position);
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
			view = View.inflate(context, R.layout.person_adapter_view, null);
			holder = new ViewHolder();
			holder.iv_face = (ImageView) view.findViewById(R.id.iv_face);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		}
		final TreeNode node = person.get(position);
		holder.tv_name.setText(node.getName());
		// Sex 1 picks the male picture; every other value, including 0, picks the female one.
		final int defaultFace = node.getSex() == 1 ? R.drawable.male : R.drawable.female;
		// 没有头像（null 或 "-1"）时按性别显示默认头像
		if (node.getAvatar() != null && !node.getAvatar().equals("-1")) {
			ImageLoader.getInstance().displayImage(Server.HTTP + "/otm/avator/" + node.getAvatar(), holder.iv_face,
					new SimpleImageLoadingListener() {
						// defaultFace is final so this callback can use it; the failed view is the
						// ImageView passed to displayImage.
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							((ImageView) view).setImageResource(defaultFace);
						}
					});
		} else {
			holder.iv_face.setImageResource(defaultFace);
		}
		return view;
	}

	static class ViewHolder {
		ImageView iv_face;
		TextView tv_name;
	}
}
