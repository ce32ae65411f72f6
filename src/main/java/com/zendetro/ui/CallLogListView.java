/*
 * A ListView that listens to its own scroll events. When scrolling stops with the last row
 * visible, it calls the registered MyPullUpListViewCallBack. While scrolling, it hides the
 * optional footer whenever every row fits on screen. initBottomView must run before setload or
 * setend, because those two write to the footer's text view.
 */
package com.zendetro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.R;

/**
 * 
 * listview滚到底部时ui显示
 * 
 *
 */
public class CallLogListView extends ListView implements AbsListView.OnScrollListener{
	private View footerView = null;
	private TextView t;
	private Context context;
	public CallLogListView(Context context) {
		super(context);
		this.context=context;
		initListView();
	}
	public CallLogListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initListView();
	}
	private void initListView(){
		setOnScrollListener(this);
		setFooterDividersEnabled(false);
	}
	/**
	 * 显示加载更多
	 */
	public void setload(){
		t.setText("加载更多");
	}
	/**
	 * 初始化bottom view
	 */
	public void initBottomView(){
		// The footer is inflated only on the first call. Later calls reuse it and look up t again.
		if(footerView==null)
			footerView = LayoutInflater.from(context).inflate(R.layout.listview_loadbar, null);
		t=(TextView) footerView.findViewById(R.id.tv_jiazai);
		addFooterView(footerView);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
		//停止滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Once a footer is added, getCount includes it. For example, with 10 data rows plus
			// the footer the count is 11, so the callback fires when position 10, the footer, is
			// last visible.
			if((view.getLastVisiblePosition()==view.getCount()-1) && myPullUpListViewCallBack!=null)//判断是否到达最底部
				myPullUpListViewCallBack.scrollBottomState();
			break;
		}
	}
	/**
	 * 根据listview滚动时的可见的项数和总的项数，隐藏或显示footview
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if(footerView!=null)
			if(visibleItemCount==totalItemCount){
				footerView.setVisibility(View.GONE);
			}else{
				footerView.setVisibility(View.VISIBLE);
			}
	}
	
	//-------------------上拉的回调-----------------------------
	private MyPullUpListViewCallBack myPullUpListViewCallBack;
    /**
     * 上拉列表的监听
     * @param myPullUpListViewCallBack
     */
	public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack myPullUpListViewCallBack) {
		// Passing null turns the bottom callback off, since onScrollStateChanged checks for null.
		this.myPullUpListViewCallBack = myPullUpListViewCallBack;
	}
	
	/**
	 * 上拉列表的监听接口
	 *
	 */
    public interface MyPullUpListViewCallBack{
    	public void scrollBottomState();
    }
    
    /**
     * 设置加载结束显示
     */
    public void setend(){
    	t.setText("已经加载完了");
    }

}
