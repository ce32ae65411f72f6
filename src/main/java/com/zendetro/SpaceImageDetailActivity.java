/*
 * Shows one image full screen, animating it out of the thumbnail's on-screen rectangle passed in
 * as intent extras. The image is loaded from the "url" extra, and a tap closes the screen without
 * an exit animation.
 */
package com.zendetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zendetro.ui.SmoothImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看一张图片的大图：从缩略图的位置（extra locationX/locationY/width/height）放大到全屏，
 * 图片地址为 extra "url"（file:// 或 http），点击关闭
 */
public class SpaceImageDetailActivity extends Activity {

	private SmoothImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_image_detail);
		// Missing int extras default to 0.
		String url = getIntent().getStringExtra("url");
		int locationX = getIntent().getIntExtra("locationX", 0);
		int locationY = getIntent().getIntExtra("locationY", 0);
		int width = getIntent().getIntExtra("width", 0);
		int height = getIntent().getIntExtra("height", 0);

		imageView = (SmoothImageView) findViewById(R.id.iv_detail);
		imageView.setOriginalInfo(width, height, locationX, locationY);
		imageView.transformIn();
		ImageLoader.getInstance().displayImage(url, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0 for both animation resources turns off the activity transition when
				// closing.
				overridePendingTransition(0, 0);
			}
		});
	}
}
