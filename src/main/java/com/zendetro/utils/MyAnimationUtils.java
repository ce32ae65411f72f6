package com.zendetro.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class MyAnimationUtils {
	
	/**
	 * 开启控件的平移动画,左右平移
	 * @param v 要平移的控件
	 * @param startX 开始的位置 距离起点的x轴 左右平移
	 * @param toX  移动到的位置  距离坐标点的x轴 左右平移
	 */
	public static void startTranslate(View v,int startX,int toX){
		// Offsets are pixels relative to the layout position. fillAfter only keeps the view drawn
		// at toX; its layout bounds do not move.
		TranslateAnimation translateAnimation = new TranslateAnimation(startX, toX, 0, 0);
		translateAnimation.setDuration(200);
		//保留最后位置
		translateAnimation.setFillAfter(true);
		v.startAnimation(translateAnimation);
	}
	

}
