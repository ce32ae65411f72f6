/*
 * Decodes the image on a background thread and posts the bitmap to the main thread through a
 * Handler, where it is shown unless the activity is already finishing. decode first reads only the
 * bounds, then picks a power-of-two sample size so neither side exceeds MAX_SIDE. A missing Uri
 * closes the screen at once; a failed decode shows a toast and closes it.
 */
package com.zendetro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.zendetro.ui.ZoomImageView;
import com.zendetro.utils.Logger;
import com.zendetro.utils.ViewUtils;

/**
 * 查看原图：intent data 为图片文件的 Uri，按原始分辨率显示（只在超过 MAX_SIDE 时缩小），
 * 可缩放拖动，单击关闭
 */
public class ImageViewerActivity extends Activity {

	private static final String TAG = "ImageViewerActivity";
	/** 能画出来的最大边长 */
	private static final int MAX_SIDE = 4096;

	private ZoomImageView iv_viewer;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		iv_viewer = (ZoomImageView) findViewById(R.id.iv_viewer);
		iv_viewer.setThisFinishListener(new ZoomImageView.ImageFinishListener() {
			@Override
			public void onSingleTapConfirmed() {
				finish();
			}
		});

		Uri uri = getIntent().getData();
		if (uri == null) {
			finish();
			return;
		}
		final String path = uri.getPath();
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The user may have closed the screen while the decode ran.
						if (isFinishing()) {
							return;
						}
						if (bitmap == null) {
							ViewUtils.showToast(ImageViewerActivity.this, "图片加载失败");
							finish();
							return;
						}
						iv_viewer.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// With inJustDecodeBounds no pixels are allocated; non-positive sizes mean the file could
		// not be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			Logger.e(TAG, "不是图片或文件不存在:" + path);
			return null;
		}
		int sampleSize = 1;
		// The sample size doubles until both sides fit: 10000x3000 needs 4, giving about 2500x750.
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Logger.e(TAG, "内存不足:" + path);
			return null;
		}
	}
}
