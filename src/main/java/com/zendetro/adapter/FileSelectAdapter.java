/*
 * Shows the files picked for sending in a grid. Each cell has an icon chosen by file extension,
 * the name, a formatted size and a delete button. The adapter keeps the caller's list itself
 * rather than a copy, so tapping delete removes the file from that same list and the caller sees
 * the change.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.FileInfo;
import com.zendetro.utils.FileUtilsNew;

import java.util.List;

public class FileSelectAdapter extends BaseAdapter {

	private Context context;
	private List<FileInfo> list;

	public FileSelectAdapter(Context context, List<FileInfo> list) {
		super();
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		FileInfo file = (FileInfo) getItem(position);
		ViewHolder viewHolder = new ViewHolder();
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.draggridview_files_items, null);
			viewHolder.dragGridView_icon = (ImageView) convertView.findViewById(R.id.dragGridView_icon);
			viewHolder.dragGridView_del = (ImageView) convertView.findViewById(R.id.dragGridView_del);
			viewHolder.iv_file_size = (TextView) convertView.findViewById(R.id.iv_file_size);
			viewHolder.iv_file_name = (TextView) convertView.findViewById(R.id.iv_file_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// FileUtilsNew.getFileIcon returns 0 for an extension it has no icon for, and those cells
		// fall back to the default image.
		if (FileUtilsNew.getFileIcon(file.getLastName()) == 0) {
			viewHolder.dragGridView_icon.setImageResource(R.drawable.image_load_default);
		} else {
			viewHolder.dragGridView_icon.setImageResource(FileUtilsNew.getFileIcon(file.getLastName()));
		}
		viewHolder.iv_file_name.setText(file.getName());
		// The length is cast to long before formatting, so FileUtilsNew.formatFileSize receives
		// whole bytes.
		viewHolder.iv_file_size.setText(FileUtilsNew.formatFileSize((long) file.getLength()));

		// The listener is set again each time the cell is bound, so it removes the position the
		// cell currently shows. After removal, notifyDataSetChanged rebinds the cells and later
		// cells get their shifted positions.
		viewHolder.dragGridView_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	final class ViewHolder {
		ImageView dragGridView_icon;
		ImageView dragGridView_del;
		TextView iv_file_name;
		TextView iv_file_size;
	}

}
