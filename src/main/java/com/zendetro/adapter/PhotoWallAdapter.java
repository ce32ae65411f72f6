/*
 * Shows a grid of photo thumbnails. A tap opens a detail screen for one photo, and a long press
 * switches into a delete mode where each cell shows a delete button. Thumbnails are decoded once
 * in the constructor into an in-memory LRU cache keyed by photo name. getView only reads that
 * cache and falls back to a placeholder. The showDelete flag is shared by every row:
 * setShowDelete, a long press on any photo and deleting the last photo all change it, then call
 * notifyDataSetChanged so each visible row rebinds its delete button.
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

public class PhotoWallAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds its own copy of the given elements, so later changes to the caller's list do not reach
	 * the adapter until refresh replaces the contents.
	 */
	private List<FileInfo> photos = new ArrayList<FileInfo>();
	private boolean showDelete;

	public PhotoWallAdapter(Context context, List<FileInfo> photos) {
		this.context = context;
		this.photos.addAll(photos);
		// The cache budget is one eighth of the heap limit in bytes, so a 256 MB limit gives a 32
		// MB cache. sizeOf reports each bitmap's byte count, so the budget and the entries use the
		// same unit, and least recently used thumbnails are evicted once their sum passes it.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		// Decodes every thumbnail up front on the calling thread; a photo whose thumbnail comes
		// back null is left out of the cache and shows the placeholder.
		for (FileInfo photo : photos) {
			Bitmap bitmap = BitmapUtil.getImageThumbnail(photo.getPath(), 400, 400);
			if (bitmap != null) {
				mMemoryCache.put(photo.getName(), bitmap);
			}
		}
	}

	/**
	 * Only swaps the list contents and decodes nothing, so a photo whose name the constructor did
	 * not cache shows the placeholder.
	 */
	public void refresh(List<FileInfo> photos) {
		this.photos.clear();
		this.photos.addAll(photos);
		this.notifyDataSetChanged();
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Keyed by FileInfo name, so two photos with the same name share one cached thumbnail.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	//写一个方法判断图片是否存在缓存，如果存在直接使用
	//如果不存在则显示默认图片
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

	static class ViewHolder {
		ImageView iv_photo;
		ImageView iv_delete;
	}
	
	public boolean getShowDel(){
		return showDelete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled row brings its ViewHolder in the tag; only a newly inflated row looks up its
		// child views.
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
                // Taps open the detail screen only outside delete mode. The thumbnail's on-screen
                // position and size go along as extras next to the photo's URL.
                // overridePendingTransition(0, 0) turns off the default window animation, and the
                // cast requires the adapter's context to be an Activity.
                if (!showDelete) {
                    Intent intent = new Intent(context,
                            SpaceImageDetailActivity.class);
                    intent.putExtra("url", photos.get(position).getUrl());
                    int[] location = new int[2];
                    imageView.getLocationOnScreen(location);
                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);

                    intent.putExtra("width", imageView.getWidth());
                    intent.putExtra("height", imageView.getHeight());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                }
			}
		});
        holder.iv_photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also open
                // the detail screen.
                showDelete = !showDelete;
                notifyDataSetChanged();
                return true;
            }
        });
		// Set on every bind because a recycled row keeps the visibility from its last bind.
		holder.iv_delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is deleted from disk before the entry leaves the list. position is the
				// value captured when this row was bound; notifyDataSetChanged below rebinds the
				// rows with fresh positions. Removing the last photo flips showDelete off, so an
				// empty grid leaves delete mode.
				new File(photos.get(position).getPath()).delete();
				photos.remove(position);

				if (photos.size() == 0) {
					showDelete = !showDelete;
				}

				notifyDataSetChanged();
			}
		});
		return view;
	}

}
