/*
 * Shows a grid of photo files with thumbnails taken from an in-memory LRU cache filled once in the
 * constructor, using recycled views through ViewHolder. A tap reports the position through
 * ImageViewClickCallBack. A long press opens SpaceImageDetailActivity with the image URL and
 * on-screen bounds. In delete mode, the delete icon removes the file from disk and from the list.
 */
package com.zendetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendetro.R;
import com.zendetro.SpaceImageDetailActivity;
import com.zendetro.domain.FileInfo;
import com.zendetro.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter {
	private Context context;
	private List<FileInfo> photos = new ArrayList<FileInfo>();
	private ImageViewClickCallBack imagecallback;
	private boolean showDelete;
	/**
	 * Thumbnails keyed by FileInfo name; setImageView shows a placeholder for any name not found
	 * here.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	public interface ImageViewClickCallBack {
		void ImageClick(int position);
	}

	public PhotoSelectAdapter(Context context, List<FileInfo> photos) {
		super();
		this.context = context;
		this.photos.addAll(photos);

		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The cache limit is in bytes, because sizeOf returns each bitmap's byte count; e.g. a 256
		// MB heap limit gives a 32 MB cache, and least recently used bitmaps are evicted beyond
		// that.
		int mCacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		// Thumbnails are decoded only here, at 400 by 400, so photos that arrive later through
		// refresh show empty_photo until a new adapter is built.
		for (FileInfo fi : photos) {
			Bitmap bitmap = BitmapUtil.getImageThumbnail(fi.getPath(), 400, 400);
			if (bitmap != null) {
				mMemoryCache.put(fi.getName(), bitmap);
			}
		}
	}

	public void refresh(List<FileInfo> photos) {
		this.photos.clear();
		this.photos.addAll(photos);
		notifyDataSetChanged();
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
		notifyDataSetChanged();
	}

	private void setImageView(String photoName, ImageView imageView) {
		Bitmap bitmap = mMemoryCache.get(photoName);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.empty_photo);
		}
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean getShowDel() {
		return showDelete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the holder stored in the tag of a recycled view, inflating and tagging a new one
		// only when convertView is null.
		ViewHolder holder = null;
		View view = null;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.photo_layout, null);
			holder = new ViewHolder();
			holder.iv_photo = (ImageView) view.findViewById(R.id.photo);
			holder.iv_delete = (ImageView) view.findViewById(R.id.delete);
			view.setTag(holder);
		}
		final ImageView imageView = holder.iv_photo;
		setImageView(photos.get(position).getName(), holder.iv_photo);
		holder.iv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setImagecallback must have been called before any tap, since the callback is
				// used unchecked.
				imagecallback.ImageClick(position);
			}
		});
		holder.iv_photo.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context,
						SpaceImageDetailActivity.class);
				intent.putExtra("url", photos.get(position).getUrl());
				int[] location = new int[2];
				imageView.getLocationOnScreen(location);
				// The image's screen position and size go to the detail screen, and
				// overridePendingTransition(0, 0) turns off the default animation so that screen
				// can run its own from these bounds; context must be an Activity.
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);

				intent.putExtra("width", imageView.getWidth());
				intent.putExtra("height", imageView.getHeight());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(0, 0);
				return true;
			}
		});
		holder.iv_delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new File(photos.get(position).getPath()).delete();
				photos.remove(position);
				// Deleting the last photo flips showDelete from true to false, leaving delete mode
				// once nothing is left.
				if (photos.size() == 0) {
					showDelete = !showDelete;
				}
				PhotoSelectAdapter.this.notifyDataSetChanged();
			}
		});
		return view;
	}

	static class ViewHolder {
		ImageView iv_photo;
		ImageView iv_delete;
	}

	public void setImagecallback(ImageViewClickCallBack imagecallback) {
		this.imagecallback = imagecallback;
	}

}
