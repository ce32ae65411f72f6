/*
 * Feeds a list of image folders to a list view. Each row shows the folder's first image, loaded
 * asynchronously by ImageLoader, and a caption of the folder name with its image count. Inflated
 * rows keep their child views in a ViewHolder tag, so recycled rows skip findViewById.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.ImageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 本地相册的文件夹列表：第一张图片作封面，下面是文件夹名和图片数
 */
public class LocalAlbumAdapter extends BaseAdapter {
	private List<ImageBean> albums;
	private Context context;

	public LocalAlbumAdapter(List<ImageBean> albums, Context context) {
		this.albums = albums;
		this.context = context;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled row carries the ViewHolder set in the else branch, because every row this
		// adapter inflates is tagged before it is returned.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.local_album_folder_item, null);
			holder = new ViewHolder();
			holder.iv_album = (ImageView) view.findViewById(R.id.iv_album);
			holder.tv_album_name = (TextView) view.findViewById(R.id.tv_album_name);
			view.setTag(holder);
		}
		ImageBean album = albums.get(position);
		// firstImage 是 "file://..." 形式
		ImageLoader.getInstance().displayImage(album.getFirstImage(), holder.iv_album);
		// For example, a folder "Camera" holding 12 images shows "Camera(12)".
		holder.tv_album_name.setText(album.getFolderName() + "(" + album.getSize() + ")");
		return view;
	}

	static class ViewHolder {
		ImageView iv_album;
		TextView tv_album_name;
	}
}
