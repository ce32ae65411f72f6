/*
 * A slide-to-answer control for an incoming call. A touch that starts on the slider icon hides the
 * icon, and a bitmap is then drawn under the finger on each redraw. On release, the finger
 * position is compared with the left edges of the hangup and call buttons, and the control
 * vibrates and posts message 1 or 0 to MyIncomingCallActivity.mHandler. mLastMoveX is shared
 * state: the touch handlers write it and onDraw reads it.
 */
package com.zendetro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.MyIncomingCallActivity;
import com.zendetro.R;
import com.zendetro.utils.Logger;

public class WaitSliderRelativeLayout extends RelativeLayout {

	private static  String TAG = "SliderRelativeLayout";
	
	private TextView tv_slider_icon = null;
	private ImageView bn_hangup = null;
	private ImageView bn_call = null;

	//滑动图标
	private Bitmap dragBitmap = null;
	private Context mContext = null;
	private Handler mainHandler = null;
	/**
	 * 10000 is the rest value that resetViewState restores.
	 */
	private int mLastMoveX = 10000;
	private  static  int BACK_DURATION = 20;
	/**
	 * Each BackDragImgTask tick moves the bitmap (int)(20 * 0.7) = 14 px left, with 20 ms between
	 * ticks.
	 */
	private  static  float VE_HORIZONTAL = 0.7f;
	
	/**
	 * Steps mLastMoveX left and redraws. It stops and resets once it is within 8 px of the icon's
	 * right edge, and otherwise posts itself again on mHandler after BACK_DURATION.
	 */
	private Runnable BackDragImgTask = new Runnable() {		
		@Override
		public void run() {
			//提速
			mLastMoveX -= (int) (BACK_DURATION * VE_HORIZONTAL);
			Log.e(TAG, "BackDragImgTask ############# mLastMoveX "+mLastMoveX);
			//手动重绘
			invalidate();			
			if (Math.abs(mLastMoveX - tv_slider_icon.getRight()) <= 8)
				resetViewState();
			else 
				//递归
				mHandler.postDelayed(BackDragImgTask, BACK_DURATION);					
				
		}
	};
		
	/**
	 * This handler only logs messages; BackDragImgTask uses it to schedule delayed runs of itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage :  #### ");
		}
	};

	public WaitSliderRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initDragBitmap();
	}

	public WaitSliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initDragBitmap();
	}

	public WaitSliderRelativeLayout(Context context) {
		super(context);
		mContext = context;
		initDragBitmap();
	}

	private void initDragBitmap() {
		if (dragBitmap == null) {
			// The bitmap is decoded once, and every later onDraw reuses it.
			dragBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mine_mysip_handlebtn_ring_active_xhdpi);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		//绑定数据
		tv_slider_icon = (TextView) findViewById(R.id.slider_icon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		Log.i(TAG, "onTouchEvent X is "+x+" Y is "+y);	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			result = true;
			mLastMoveX = (int) event.getX();
			// If the down event returns false, the framework sends no further events of that
			// gesture to this view, so a drag can only begin on the icon.
			result = handleActionDownEvenet(event);
			break;
		case MotionEvent.ACTION_UP:
			result = true;
			handleActionUpEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move only records x; the redraw places the bitmap there.
			mLastMoveX = x;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			resetViewState();
			break;
		default:
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i(TAG, "onDraw ######");
		invalidateDragImg(canvas);
	}

	//绘制动画
	private void invalidateDragImg(Canvas canvas) {

		// Centres the bitmap on the finger: x 300 with a bitmap 100 wide gives 250.
		int drawXCor = mLastMoveX - dragBitmap.getWidth() / 2;
		int drawYCor = tv_slider_icon.getTop();
		
		Log.i(TAG, "invalidateDragImg drawXCor "+drawXCor+" and drawYCor"+drawYCor);		
		bn_hangup = (ImageView) findViewById(R.id.bn_hangup);
	    int wait_rejectX = bn_hangup.getLeft();
	    

		// Clamping: with the hangup button's left edge at 600, drawXCor 700 is drawn at 600,
		// drawXCor 5 at 10, and 300 as is. The rest value of 10000 falls to the last branch.
		if (drawXCor > wait_rejectX && drawXCor < 900)
			canvas.drawBitmap(dragBitmap,wait_rejectX , drawYCor, null);
		else if(drawXCor < 10){
             canvas.drawBitmap(dragBitmap, 10, drawYCor, null);
		}else
			canvas.drawBitmap(dragBitmap, drawXCor, drawYCor, null);
		System.out.println("drawXCor"+drawXCor);
	}

	private boolean handleActionDownEvenet(MotionEvent event) {
		Rect rect = new Rect();
		tv_slider_icon.getHitRect(rect);
		// Compares the touch point with the icon's hit rectangle.
		boolean isHit = rect.contains((int) event.getX(), (int) event.getY());

		if (isHit) {
			// The icon is hidden while the bitmap drawn under the finger stands in for it.
			tv_slider_icon.setVisibility(View.INVISIBLE);
		}
		
		return isHit;
	}

	private void handleActionUpEvent(MotionEvent event) {
		bn_hangup = (ImageView) findViewById(R.id.bn_hangup);
	    bn_call = (ImageView) findViewById(R.id.bn_call);
		int wait_rejectX = bn_hangup.getLeft();
	    int wait_answerX = bn_call.getLeft();
		boolean isSucess = false;
		boolean isSucess1 = false;
		
		int x = (int) event.getX();
		Log.e(TAG, "handleActionUpEvent : x -->" + x+"   getRight() "+getRight());
		
		// Example: with hangup left 600 and call left 40, x 620 gives 20 ≥ 15, so it hangs up. x
		// 50 fails that test but 10 ≤ 15 passes the next, so it answers. x 300 passes neither and
		// only resets.
		if(x - wait_rejectX >= 15 ){ 
			 isSucess = true;		 
	        }
		
		if(x - wait_answerX <= 15 ){ 
			 isSucess1 = true;
	        }

		// The hangup check runs first, so it wins when both tests pass.
		if (isSucess) {
			resetViewState();
			virbate();
			//挂断接口
			MyIncomingCallActivity.mHandler.obtainMessage(1).sendToTarget(); 
		} else if (isSucess1) {
			resetViewState();
			virbate();
			Log.e(TAG, "滑到了  左边");
			//接听电话接口
			MyIncomingCallActivity.mHandler.obtainMessage(0).sendToTarget(); 

		} else {
			resetViewState();
		}
	}

	private void resetViewState() {
		// Puts the bitmap back at its rest value and shows the real icon again.
		mLastMoveX = 10000;
		tv_slider_icon.setVisibility(View.VISIBLE);
		invalidate();
	}
	
	@SuppressLint("Recycle") private void virbate(){
		Vibrator vbt = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 200 ms, which needs the VIBRATE permission.
		vbt.vibrate(200);
	}
	
	@SuppressLint("HandlerLeak")
	public void setMainHandler(Handler handler) {
		Logger.i(TAG, "滑到了  接收 handler");
		mainHandler = handler;
	}
}
