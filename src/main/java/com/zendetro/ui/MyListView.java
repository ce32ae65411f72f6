/*
 * List with pull-to-refresh driven from onTouchEvent. The header is hidden by a negative top
 * padding equal to its height, and a drag down from the top reveals it at half the finger
 * distance. States go DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH. Lifting past the header height
 * enters REFRESHING and calls onRefresh, and the header stays open until onRefreshComplete.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的listview：列表在顶部时下拉露出头部，拉过头部高度后松手回调OnRefreshListener.onRefresh()，
 * 数据加载完后调用onRefreshComplete()收起头部。
 * 头部是列表的第0行，数据行从1开始。
 */
public class MyListView extends ListView {
	private static final int DONE = 0;// 头部隐藏
	private static final int PULL_TO_REFRESH = 1;// 下拉中，未到刷新高度
	private static final int RELEASE_TO_REFRESH = 2;// 已到刷新高度，松手刷新
	private static final int REFRESHING = 3;// 正在刷新
	private static final int RATIO = 2;// 手指移动距离与头部露出距离之比

	private LinearLayout headerView;
	private TextView tv_header;
	private int headerHeight;
	private int state = DONE;
	private boolean tracking = false;// 本次手势是否从列表顶部开始下拉
	private float startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		initHeader(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER);
		tv_header = new TextView(context);
		tv_header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_header.setTextColor(Color.GRAY);
		tv_header.setGravity(Gravity.CENTER);
		headerView.addView(tv_header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// A top padding of minus the height pushes the header fully out of sight while it still
		// occupies row 0.
		setHeaderPadding(-headerHeight);
		// Not selectable, so taps on the header are not delivered as item clicks.
		addHeaderView(headerView, null, false);
		// the header itself shows the pull, so no edge glow
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private void setHeaderPadding(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	private void setState(int newState) {
		state = newState;
		// Only DONE and REFRESHING set the padding; during a pull, onTouchEvent sets it before
		// changing the state.
		switch (state) {
		case DONE:
			setHeaderPadding(-headerHeight);
			break;
		case PULL_TO_REFRESH:
			tv_header.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tv_header.setText("松开刷新");
			break;
		case REFRESHING:
			setHeaderPadding(0);
			tv_header.setText("正在刷新...");
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No pulling while refreshing or without a listener, so a list without a listener
			// behaves like a plain ListView.
			if (state == REFRESHING || refreshListener == null) {
				break;
			}
			if (!tracking && getFirstVisiblePosition() == 0) {
				// scrolled back to the top during this gesture: the pull starts here
				tracking = true;
				startY = ev.getY();
			}
			if (tracking) {
				// Example: density 2 gives a 100-pixel header. A 150-pixel drag gives pulled 75,
				// padding -25 and PULL_TO_REFRESH. A 200-pixel drag gives pulled 100, padding 0
				// and RELEASE_TO_REFRESH.
				int pulled = (int) ((ev.getY() - startY) / RATIO);
				if (pulled > 0 && getFirstVisiblePosition() == 0) {
					setHeaderPadding(pulled - headerHeight);
					setState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// A cancelled gesture never triggers a refresh; it only collapses an unfinished pull.
			if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		// The event is always passed on, so ordinary scrolling, flinging and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置下拉刷新的监听
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	/**
	 * 下拉刷新的监听接口
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
