/*
 * Shows a draggable, animated floating icon in an overlay window; the icon is created once through
 * getNetMonitorUtil and kept in static fields. Dragging moves the window by the finger's raw
 * displacement from the touch-down point. A release within 20 dp of that point on both axes counts
 * as a tap and opens MyInCallActivity in a new task. The overlay is added only when the permission
 * check passes, and isAlive stops createFloatView from building a second view.
 */
package com.zendetro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zendetro.MyInCallActivity;
import com.zendetro.R;

public class NetMonitorUtil{
	
	private static WindowManager wm;
	private static WindowManager.LayoutParams params;
	private static ImageView btn_floatView;

	private static NetMonitorUtil netmonitor;

	private Context context;
	/**
	 * Set when the view is first built and not cleared by destroy, so later createFloatView calls
	 * do nothing.
	 */
	public static boolean isAlive = false;
	//表示通话是否开启或者中断
	private boolean iskaiqi;
	//最小移动单位, 如果小于这个就算点击
	private int minMoveLength;

	public static NetMonitorUtil getNetMonitorUtil(Context context) {
		if (netmonitor == null) {
			netmonitor = new NetMonitorUtil(context);
			// 创建浮动窗口设置布局参数的对象
 			netmonitor.createFloatView();
			
		}
		return netmonitor;
	}

	private NetMonitorUtil(Context context) {
		this.context = context;
	}
	/**
	 * Only clears the static window references; isAlive and netmonitor keep their values.
	 */
	public void destroy(){
		//把窗口相关对象置空
		wm = null;
		params=null;
		btn_floatView=null;
	}

	public void createFloatView() {
		if (!isAlive) {
			isAlive=true;
			// 初始化

			btn_floatView = new ImageView(context);
			

			btn_floatView.setImageResource(R.anim.anim_calling);
			((AnimationDrawable) btn_floatView.getDrawable()).start();
			//获得WindowManager
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			//设置LayoutParams(全局变量）相关参数
			params = new WindowManager.LayoutParams();
			params.gravity = Gravity.LEFT | Gravity.TOP;
			// Starts near the top-right corner, 120 px left of the right edge and 50 px down, as a
			// square one sixth of the screen width; for example, 1080 px wide gives x 960 and a
			// 180 px square.
			params.x = width-120;
			params.y = 50;

			// 类型
			params.type = overlayType();

			// 设置图片格式，效果为背景透明
			params.format = PixelFormat.RGBA_8888;
			// Not focusable and not touch-modal, so key input and touches outside the icon still
			// reach the windows beneath.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// 设置悬浮窗口长宽数据
			params.width =width/6;
			params.height = width/6;
			// 设置监听浮动窗口的触摸移动
			btn_floatView.setOnTouchListener(new View.OnTouchListener() {

				int lastX, lastY;
				int paramX, paramY;

				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:							// 手指按下事件，初始化
						// getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						// Keeps both the touch point and the window position, so each move is
						// applied relative to the gesture's start, not to the previous event.
						paramX = params.x;
						paramY = params.y;
						break;
					
					case MotionEvent.ACTION_MOVE:							// 拖动图片事件
						int dx = (int) event.getRawX() - lastX;
						int dy = (int) event.getRawY() - lastY;
						params.x = paramX + dx;
						params.y = paramY + dy;
						// 更新悬浮球控件位置
						wm.updateViewLayout(btn_floatView, params);
						break;
						
					case MotionEvent.ACTION_UP:
						int dx1 = (int) event.getRawX();
						int dy1 = (int) event.getRawY();
						
						minMoveLength = ViewUtils.dp2px( 20, context);
						//判断如果最后的点在按下的点的距离不足20dp,就算作点击
						if (dx1 - lastX < minMoveLength && dx1 - lastX > -minMoveLength && lastY - dy1 < minMoveLength && lastY - dy1 > -minMoveLength) {
							Intent intent = new Intent(context, MyInCallActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//从非Activity的Context开启页面,需要新建任务栈
							context.startActivity(intent);
							Logger.e("", "悬浮窗点击");
							break;
						} else {
							Logger.e("", "悬浮窗移动");
						}
					break;
					}
					// Always consumes the event, so the view receives the whole gesture.
					return true;
				}
			});

			// 添加悬浮窗（没有悬浮窗权限时系统会拒绝，就不显示）
			if (canDrawOverlays(context)) {
				wm.addView(btn_floatView, params);
			}

		}
	}
	
	/** 悬浮窗类型：API 26起只能用TYPE_APPLICATION_OVERLAY */
	public static int overlayType() {
		return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	}

	/** 用户是否允许了悬浮窗（API 23起要在设置里授权） */
	public static boolean canDrawOverlays(Context context) {
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
	}

	public void setVisible(int vis){
		
		btn_floatView.setVisibility(vis);
		
	}
}
