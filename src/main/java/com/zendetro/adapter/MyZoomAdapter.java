/*
 * Pages full-screen through a list of ImageItem. Each page is either a zoomable image or, for
 * ".gif" items, an animated GifView. instantiateItem inflates a page, fills the matching view,
 * adds the page to the container and remembers it in mViews by position. destroyItem takes the
 * page back out by that same position. A single tap on a zoom image is passed on through
 * ThisFinishListener, which the owner must set with setThisFinishListener before the user can tap.
 */
package com.zendetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendetro.R;
import com.zendetro.domain.ImageItem;
import com.zendetro.ui.GifView;
import com.zendetro.ui.ZoomImageView;
import com.zendetro.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyZoomAdapter extends PagerAdapter {

	/**
	 * Holds the caller's list. setmItems swaps it, and the pager picks up a new count only after
	 * notifyDataSetChanged.
	 */
	private List<ImageItem> mItems = new ArrayList<ImageItem>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, View> mViews = new HashMap<Integer, View>();
	private LayoutInflater mInflater;
	private Context mContext;
	private ThisFinishListener thisFinishListener;
	
	public MyZoomAdapter(Context context, List<ImageItem> items) {
		super();
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison matches.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Logger.e("instantiateItem", "instantiateIteminstantiateItem"+position);
		mInflater = LayoutInflater.from(mContext);
		final View mPagerView = mInflater.inflate(R.layout.image_look, null);
		// RGB_565 stores 2 bytes per pixel, EXACTLY scales the bitmap to the view size, and the
		// displayer rounds corners with radius 1.
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(1)).build();
		ZoomImageView mImageView = (ZoomImageView) mPagerView.findViewById(R.id.my_zoomimageview);
		mImageView.setBackgroundColor(Color.BLACK);
		GifView gifView = (GifView) mPagerView.findViewById(R.id.gf_view);
		gifView.setBackgroundColor(Color.BLACK);
		// The extension check ignores case, so ".GIF" also goes to GifView. The view that is not
		// used is set GONE.
		if(mItems.get(position).getExtentype().equalsIgnoreCase(".gif")){
			// strip the "file://" prefix for the local gif file
			gifView.setGifResource(new File(mItems.get(position).getPath().substring(7)));
			gifView.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.GONE);
			Logger.e("", "显示gif");
		} else {
			ImageLoader.getInstance().displayImage(mItems.get(position).getPath(), mImageView, options);
			mImageView.setVisibility(View.VISIBLE);
			gifView.setVisibility(View.GONE);
		}
		
		// Zoom-click events are received and ignored.
		mImageView.setmListener(new ZoomImageView.ZoomDownListener() {
			@Override
			public void onZoomClick() {

			}
		});
		mImageView.setThisFinishListener(new ZoomImageView.ImageFinishListener() {
			@Override
			public void onSingleTapConfirmed() {
				// Uses the listener directly, so setThisFinishListener must have run before any
				// page is tapped.
				thisFinishListener.singleTapConfirmed();
			}
		});
		container.addView(mPagerView);
		mViews.put(position, mPagerView);
		return mPagerView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the map entry along with the view, so mViews holds only attached pages.
		container.removeView(mViews.remove(position));
	}
	
	public void setmItems(List<ImageItem> mItems) {
		this.mItems = mItems;
	}
	public void setThisFinishListener(ThisFinishListener finishListener){
		this.thisFinishListener=finishListener;
	}
	
	
	public interface ThisFinishListener{
		void singleTapConfirmed();
	}

}
