/*
 * Lists FileInfo entries for a file browser. Each row shows a type label, the name with everything
 * up to its first underscore dropped, a human-readable size and an icon. The adapter keeps its own
 * copy of the entries, so the caller's list can change without affecting it. refresh swaps in new
 * contents and redraws, and getView reuses recycled rows through a ViewHolder stored as the view
 * tag.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileManagerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Owned copy: the constructor and refresh copy entries in rather than keeping the caller's
	 * list.
	 */
	private List<FileInfo> files = new ArrayList<FileInfo>();

	public FileManagerAdapter(Context context, List<FileInfo> files) {
		super();
		this.context = context;
		this.files.addAll(files);
	}

	public void refresh(List<FileInfo> list) {
		this.files.clear();
		this.files.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);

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
			view = View.inflate(context, R.layout.file_manager_item, null);
			holder = new ViewHolder();
			holder.iv_type = (ImageView) view.findViewById(R.id.iv_type);
			holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_length = (TextView) view.findViewById(R.id.tv_length);
			view.setTag(holder);
		}

		FileInfo info = files.get(position);
        // Drops everything up to and including the first "_", so "12_report.pdf" becomes
        // "report.pdf". With no "_", indexOf gives -1, the start index is 0 and the full name
        // stays.
        String name = info.getName().substring(info.getName().indexOf("_")+1);
		holder.tv_type.setText(info.getLastName());
		holder.tv_name.setText(name);
		// Bytes become KB, then the value steps up a unit while it is above 1024. For example,
		// 3,145,728 bytes is 3072 KB, which shows as "3.00MB", while exactly 1024 KB stays
		// "1024.00KB".
		double size = info.getLength() / 1024.0;
		if (size > 1024) {
			size = size / 1024;
			if (size > 1024) {
				size = size / 1024;
				holder.tv_length.setText(String.valueOf(String.format("%.2f", size)) + "GB");
			} else {
				holder.tv_length.setText(String.valueOf(String.format("%.2f", size)) + "MB");
			}
		} else {
			holder.tv_length.setText(String.valueOf(String.format("%.2f", size)) + "KB");
		}
		holder.iv_type.setImageResource(info.getIco());
		return view;
	}

	static class ViewHolder {
		ImageView iv_type;
		TextView tv_type;
		TextView tv_name;
		TextView tv_length;
	}

}
