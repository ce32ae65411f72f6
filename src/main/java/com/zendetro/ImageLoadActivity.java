/*
 * Shows a chat image full screen. A SmoothImageView first animates in from the thumbnail rectangle
 * passed in the Intent. Once the image is available, a ViewPager of every fully downloaded image
 * from the passed FileInfo list replaces it. The "flagImage" extra picks the path: 2 displays the
 * URL and builds the pager after 500 ms, and 4 also downloads the file through
 * BreakPointFileLoader when no open socket exists for the UUID, building the pager when the
 * download finishes. getAllVisibleImage fills mItems and imageIndex, which the Handler then reads
 * on the main thread to create the pager and select the start page.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.adapter.MyZoomAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.domain.FileInfo;
import com.zendetro.domain.ImageItem;
import com.zendetro.packet.utils.BreakPointFileLoader;
import com.zendetro.ui.ActionSheetDialog;
import com.zendetro.ui.SmoothImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageLoadActivity extends Activity {
	private SmoothImageView imageView = null;
	private MyApplication appliction;
	private FileInfo mImage;
	private List<FileInfo> mImageList;
	private String UUID;
	private int mLocationX;
	private int mLocationY;
	private int mWidth;
	private int mHeight;
	private int flagImage;
	private String image_url;
	private int[] mImgs = { R.drawable.splash1 };
	private TextView mPagers;
	private ViewPager mViewPager;
	private MyZoomAdapter mAdapter;
	private String path;
	private ImageView iv_menu;
	public static boolean Spac_OPEN;
	/**
	 * Images shown by the pager and shared with MyZoomAdapter; only getAllVisibleImage fills it,
	 * and it appends without clearing.
	 */
	private List<ImageItem> mItems = new ArrayList<ImageItem>();
	private File file;
	/**
	 * 1-based pager position of the image whose md5 equals UUID; stays 0 when no such image was
	 * added.
	 */
	private int imageIndex = 0;
	/**
	 * Running count of items added to mItems, from which imageIndex is taken.
	 */
	private int imagesub = 0;
	private String md5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mImageList = (List<FileInfo>) getIntent().getSerializableExtra(
				"mImageList");// 获取聊天记录中所有图片
		mImage = (FileInfo) getIntent().getSerializableExtra("mImage");

		appliction = (MyApplication) getApplication();
		UUID = getIntent().getStringExtra("uuid");
		mLocationX = getIntent().getIntExtra("locationX", 0);
		mLocationY = getIntent().getIntExtra("locationY", 0);
		mWidth = getIntent().getIntExtra("width", 0);
		mHeight = getIntent().getIntExtra("height", 0);
		flagImage = getIntent().getIntExtra("flagImage", 0);
		image_url = getIntent().getStringExtra("url");
		md5 = getIntent().getStringExtra("md5");

		setContentView(R.layout.activity_image_look);

		imageView = (SmoothImageView) findViewById(R.id.iv_smooth);
		// The thumbnail's size and screen position are set before transformIn so the view can
		// animate from that rectangle; all four default to 0 when the extras are absent.
		imageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
		imageView.transformIn();

		// A flagImage other than 2 or 4 loads nothing, so the pager is never built.
		switch (flagImage) {
		case 2:
			ImageLoader.getInstance().displayImage(image_url, imageView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// On failure a placeholder is shown and no message is sent, so the
							// pager never appears.
							imageView
									.setImageResource(R.drawable.image_load_default);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							getAllVisibleImage();
							// Builds the item list, then leaves the preview on screen for 500 ms
							// before the handler swaps in the pager.
							handler.sendEmptyMessageDelayed(1, 500);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			break;
		case 4:
			ImageLoader.getInstance().displayImage(image_url, imageView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							mImage.getLastName();

							// A download starts only when there is no live socket for this UUID
							// (no entry, a null entry or a closed one); an open socket means
							// nothing new is started.
							if (!BreakPointFileLoader.fileSocketMap
									.containsKey(UUID)
									|| BreakPointFileLoader.fileSocketMap
											.get(UUID) == null
									|| BreakPointFileLoader.fileSocketMap
											.get(UUID).isClosed()) {
								BreakPointFileLoader
										.getFileLoad()
										.loadFile(
												md5,
												UUID,
												mImage.getPath().substring(7),
												new BreakPointFileLoader.ImageCallback() {
													@Override
													public void onstart() {
														imageView
																.setShowLoading(true);
														imageView.setProgress(0);// 开始重新加载
													}

													@Override
													public void onLoaded(
															File drawable) {
														imageView
																.setShowLoading(false);
														// The list is built only after the file is complete,
														// so the new image passes the length check and is
														// included.
														getAllVisibleImage();
														handler.sendEmptyMessageDelayed(
																1, 0);
													}

													@Override
													public void onInit(int max) {
													}

													@Override
													public void onError(int e) {
														imageView
																.setShowLoading(false);
													}

													@Override
													public void onChangeSc(
															int pos, long max) {
														// Percent done, computed in floating point so the
														// ratio is not truncated to 0 first: pos 512 of max
														// 2048 gives 0.25 * 100 = 25.
														imageView
																.setProgress((int) (pos
																		/ (max * 1.0) * 100));
													}
												});
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}

					});
			break;

		}
	}

	/**
	 * Adds an item for each FileInfo whose local file exists and whose size equals the recorded
	 * length, so partial downloads are left out. For a list of three where the second is
	 * incomplete and the third's md5 equals UUID, two items are added and imageIndex becomes 2.
	 */
	private void getAllVisibleImage() {
		File mFile;
		for (int i = 0; i < mImageList.size(); i++) {
			FileInfo mImageInfo = mImageList.get(i);

			mFile = new File(mImageInfo.getPath().substring(7));

			if (mFile.exists()) {
				if (mImageInfo.getLength() == mFile.length()) {
					ImageItem item = new ImageItem();
					item.setUuid(mImageInfo.getMd5());
					item.setPath("file://" + mFile.getAbsolutePath());
					item.setExtentype(mImageInfo.getLastName());
					mItems.add(item);
					imagesub += 1;
					if (mImageInfo.getMd5().equals(UUID))// 如果是当前的item则将下标赋值
						imageIndex = imagesub;
				}
			}
		}
	}

	// 初始化控件
	private void initialViews() {
		mPagers = (TextView) findViewById(R.id.id_pagers);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		// The counter starts at "1/n" whatever the start page; the page listener set in the
		// handler rewrites it on each page change.
		mPagers.setText("1/" + mItems.size());
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mAdapter = new MyZoomAdapter(this, mItems);
		mViewPager.setAdapter(mAdapter);
		mAdapter.setThisFinishListener(new MyZoomAdapter.ThisFinishListener() {

			@Override
			public void singleTapConfirmed() {
				finish();
			}

		});
		iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new ActionSheetDialog(ImageLoadActivity.this).builder()
						.setTitle("选择操作").setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("查看原图", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Guards the get below when no complete image was found.
								if (mItems.isEmpty()) {
									return;
								}
								Intent i = new Intent(
										ImageLoadActivity.this,
										ImageViewerActivity.class);
								Uri uri = Uri
										.fromFile(new File(
												mItems.get(
														mViewPager
																.getCurrentItem())
														.getPath()
														.substring(
																7)));
								i.setData(uri);

								startActivity(i);
								// The viewer replaces this activity, and
								// overridePendingTransition(0, 0) turns off the switch animation.
								ImageLoadActivity.this.finish();
								overridePendingTransition(0, 0);
							}
						}).show();

			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; it ignores the message's what value and builds the pager for any
	 * message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			initialViews();

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// Pages are 0-based and the counter is 1-based: page 0 of 4 shows "1/4".
					mPagers.setText(new StringBuilder()
							.append(arg0 + 1).append("/").append(mItems.size())
							.toString());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			// Converts the 1-based imageIndex to the pager's 0-based index, then shows the pager
			// and hides the preview.
			mViewPager.setCurrentItem(imageIndex - 1);
			mViewPager.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		// Closes the socket still open for this UUID so its download stops with the screen; the
		// same three checks as in onCreate keep a missing or closed socket from being closed.
		if (BreakPointFileLoader.fileSocketMap.containsKey(UUID) && BreakPointFileLoader.fileSocketMap.get(UUID) != null && !BreakPointFileLoader.fileSocketMap.get(UUID).isClosed()) {
			try {
				BreakPointFileLoader.fileSocketMap.get(UUID).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
