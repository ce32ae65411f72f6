/*
 * Pull-to-refresh list from MyListView that also watches its own scrolling to offer load-more.
 * When scrolling comes to rest with the last row visible, the registered MyPullUpListViewCallBack
 * is told. initBottomView adds an optional footer row that shows a load-more or end message. That
 * footer is hidden whenever all rows fit on screen.
 */
package com.zendetro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zendetro.R;

/**
 * 通话记录、短信、公告列表：下拉刷新（头部是第0行，见MyListView），
 * 滚到底部时回调MyPullUpListViewCallBack.scrollBottomState()加载更多（底部view，同CallLogListView）
 */
public class MyCallLogListView extends MyListView implements AbsListView.OnScrollListener {
	private View footerView = null;
	private TextView t;
	private Context context;
	private MyPullUpListViewCallBack myPullUpListViewCallBack;

	public MyCallLogListView(Context context) {
		super(context);
		this.context = context;
		initListView();
	}

	public MyCallLogListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initListView();
	}

	private void initListView() {
		// The list is its own scroll listener; a later setOnScrollListener call would replace it
		// and stop both load-more and footer hiding.
		setOnScrollListener(this);
		setFooterDividersEnabled(false);
	}

	/**
	 * 初始化bottom view
	 */
	public void initBottomView() {
		// The guard makes repeated calls harmless: the footer is inflated and added only once.
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(R.layout.listview_loadbar, null);
			t = (TextView) footerView.findViewById(R.id.tv_jiazai);
			addFooterView(footerView);
		}
	}

	/**
	 * 显示加载更多
	 */
	public void setload() {
		// Until initBottomView has run, t is null and this call does nothing.
		if (t != null) {
			t.setText("加载更多");
		}
	}

	/**
	 * 设置加载结束显示
	 */
	public void setend() {
		// SMSLogListActivity calls this without a bottom view
		if (t != null) {
			t.setText("已经加载完了");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrolling stopped with the last row (the bottom view when there is one) in sight
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& myPullUpListViewCallBack != null) {
			myPullUpListViewCallBack.scrollBottomState();
		}
	}

	/**
	 * 根据listview滚动时的可见的项数和总的项数，隐藏或显示footview
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (footerView != null) {
			// Counts include the header and footer rows. When everything is visible there is
			// nothing more to scroll to, so the footer is hidden.
			footerView.setVisibility(visibleItemCount == totalItemCount ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 上拉列表的监听
	 */
	public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack myPullUpListViewCallBack) {
		this.myPullUpListViewCallBack = myPullUpListViewCallBack;
	}

	/**
	 * 上拉列表的监听接口
	 */
	public interface MyPullUpListViewCallBack {
		public void scrollBottomState();
	}

	/**
	 * 下拉刷新的监听接口
	 */
	public interface OnRefreshListener extends MyListView.OnRefreshListener {
	}
}
