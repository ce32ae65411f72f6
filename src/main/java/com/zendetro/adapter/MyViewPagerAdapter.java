/*
 * Serves a fixed list of guide pages to a ViewPager, adding each page view on instantiate and
 * removing it on destroy; the view itself is the page key. Only the last page gets a click
 * listener. That listener hides the guide frame, shows the splash layout and then calls the
 * PagecallBack so the host can continue.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 引导页适配器：最后一页被点击（离开引导）时关闭引导页并回调 PagecallBack.finish()
 */
public class MyViewPagerAdapter extends PagerAdapter {

	/**
	 * Implemented by the host; finish is called after the guide is hidden and the splash is shown.
	 */
	public interface PagecallBack {
		void finish();
	}

	private Context context;
	private List<View> viewList;
	private FrameLayout fl_guide;
	private RelativeLayout rl_splash;
	private PagecallBack callBack;

	public MyViewPagerAdapter(Context context, List<View> viewList, FrameLayout fl_guide,
			RelativeLayout rl_splash, PagecallBack callBack) {
		this.context = context;
		this.viewList = viewList;
		this.fl_guide = fl_guide;
		this.rl_splash = rl_splash;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		((ViewPager) container).addView(view);
		// With a single page, that page is both first and last and gets the listener.
		if (position == viewList.size() - 1) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fl_guide.setVisibility(View.GONE);
					rl_splash.setVisibility(View.VISIBLE);
					callBack.finish();
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(viewList.get(position));
	}
}
