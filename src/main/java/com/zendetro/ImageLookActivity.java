/*
 * Shows a chat image full screen, building its gallery from the application's message list rather
 * than from an Intent list. The "flagImage" extra picks the path: 2 displays the URL and builds
 * the pager after 500 ms. 4 displays it, then downloads the full file to FileUtils.IMAGE_PATH +
 * UUID + extentype when no open socket exists for the UUID, and notifies URIManager.LOAD_OVER when
 * it is done. getAllVisibleImage parses each message's JSON into mItems and imageIndex, which the
 * main-thread Handler uses to build the pager. onDestroy closes any socket left open for the UUID.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.adapter.MyZoomAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.domain.ImageItem;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.utils.BreakPointFileLoader;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.packet.utils.PacketWindows;
import com.zendetro.ui.ActionSheetDialog;
import com.zendetro.ui.SmoothImageView;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLookActivity extends Activity {
	private SmoothImageView imageView = null;
	private MyApplication appliction;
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
	/**
	 * Set to true in onCreate; being public and static, it is shared by every instance.
	 */
	public static boolean Spac_OPEN;
	private List<ImageItem> mItems = new ArrayList<ImageItem>();
	/**
	 * 1-based pager position of the image whose uuid equals UUID; stays 0 when none was added.
	 */
	private int imageIndex = 0;
	private int imagesub = 0;
	private String md5;
	/**
	 * Points at the application's message list, fetched again at each getAllVisibleImage call.
	 */
	private ArrayList<MustSentMessage> msglist;
	private ArrayList<MustSentMessage> imageslist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PacketWindows.ChatMsg_OPEN = false;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Spac_OPEN = true;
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
		imageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
		// The thumbnail's size and position, each 0 when its extra is absent, must be set before
		// transformIn so the view animates from that rectangle.
		imageView.transformIn();

		new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(1)).build();
		// Any flagImage other than 2 or 4 loads nothing and the pager never appears.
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
							// preview stays.
							imageView
									.setImageResource(R.drawable.image_load_default);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							getAllVisibleImage();
							// Builds the item list, then leaves the preview up for 500 ms before
							// the handler swaps in the pager.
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

							String extentype = getIntent().getStringExtra(
									"extentype");

							String name = extentype;

							// Joins IMAGE_PATH, UUID and the "extentype" extra, the same layout
							// getAllVisibleImage falls back to, so the finished file is found
							// there when the gallery is built.
							String userPath = FileUtils.IMAGE_PATH + UUID
									+ name;
							// Starts a download only when there is no live socket for this UUID
							// (no entry, a null entry or a closed one).
							if ((!BreakPointFileLoader.fileSocketMap
									.containsKey(UUID)
									|| BreakPointFileLoader.fileSocketMap
											.get(UUID) == null
									|| BreakPointFileLoader.fileSocketMap
											.get(UUID).isClosed())) {

								BreakPointFileLoader
										.getFileLoad()
										.loadDrawable(
												md5,
												UUID,
												userPath,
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
														getAllVisibleImage();
														handler.sendEmptyMessageDelayed(
																1, 0);
														// Tells content observers of LOAD_OVER that the
														// download has finished; passing null excludes no
														// observer.
														getContentResolver()
																.notifyChange(
																		URIManager.LOAD_OVER,
																		null);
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
														// Percent done in floating point: pos 300 of max
														// 1200 gives 0.25 * 100 = 25.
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
	 * Appends an item to mItems for each image in the application's messages whose local file
	 * exists with its declared size. Each message's JSON "message" array is read, and a
	 * JSONException skips only that message.
	 */
	private void getAllVisibleImage() {
		MustSentMessage msg;
		File mImage;
		msglist = appliction.getMsgList();

		for (int i = 0; i < msglist.size(); i++) {
			msg = msglist.get(i);

			try {
				JSONObject jsonOBJ = new JSONObject(msg.getMsg());
				JSONArray jsonArr = jsonOBJ.getJSONArray("message");
				mImage = null;
				boolean flagLength = true;
				long length = 0;

				// a message containing a type-6 entry is handled entry by entry
				for (int j = 0; j < jsonArr.length(); j++) {
					if (jsonArr.getJSONObject(j).getInt("type") == 6) {
						flagLength = false;
						break;
					}
				}
				// Without a type-6 entry only the first entry is read, and it is added only when
				// its type is 8 or 3.
				if (flagLength) {
					int type = jsonArr.getJSONObject(0).getInt("type");
					String extentype = jsonArr.getJSONObject(0).getString(
							"extentype");
					String uuid = jsonArr.getJSONObject(0).getString("UUID");

					// A non-empty message path, minus its first seven characters, is tried first;
					// if that file is missing, the path IMAGE_PATH + uuid + extentype is used,
					// with extentype left off when empty.
					if (!TextUtils.isEmpty(msg.getPath())) {
						mImage = new File(msg.getPath().substring(7));
						Logger.e("", "本地存在图片");
					}

					if ((mImage != null && mImage.exists())) {

					} else {
						mImage = new File(FileUtils.IMAGE_PATH + uuid
								+ (TextUtils.isEmpty(extentype) ? "" : extentype));
					}

					// An empty "size" counts as 0, so such an entry matches only an empty file.
					length = Long
							.parseLong(jsonArr.getJSONObject(0).getString("size")
									.equals("") ? "0" : jsonArr.getJSONObject(0)
									.getString("size"));

					if (8 == type || 3 == type) {
						if (mImage.exists()) {
							// Only complete files pass, since a file still downloading has fewer
							// bytes than "size".
							if (length == mImage.length()) {
								ImageItem item = new ImageItem();
								item.setUuid(uuid);
								item.setPath("file://" + mImage.getAbsolutePath());
								item.setExtentype(extentype);
								mItems.add(item);
								// With messages A (type 3, complete), B (type 8, partial) and C
								// (type 3, complete, uuid equal to UUID), the items are A and C
								// and imageIndex becomes 2.
								imagesub += 1;
								if (uuid.equals(UUID))// 如果是当前的item则将下标赋值
									imageIndex = imagesub;
							}
						}
					}
				} else {
					// Each type-6 entry is handled like the single-entry case but without the 8/3
					// filter, and each first tries the message-level path; entries of types 1, 6
					// and 6 give up to two items.
					for (int j = 0; j < jsonArr.length(); j++) {
						if (jsonArr.getJSONObject(j).getInt("type") == 6) {
							int type = jsonArr.getJSONObject(j).getInt("type");
							String extentype = jsonArr.getJSONObject(j)
									.getString("extentype");
							String uuid = jsonArr.getJSONObject(j).getString(
									"UUID");

							mImage = null;
							if (!TextUtils.isEmpty(msg.getPath())) {
								mImage = new File(msg.getPath().substring(7));
								Logger.e("", "本地存在图片");
							}

							if ((mImage != null && mImage.exists())) {

							} else {
								mImage = new File(
										FileUtils.IMAGE_PATH
												+ uuid
												+ (TextUtils.isEmpty(extentype) ? ""
														: extentype));
							}

							length = Long.parseLong(jsonArr.getJSONObject(j)
									.getString("size").equals("") ? "0"
									: jsonArr.getJSONObject(j).getString(
											"size"));

							if (mImage.exists()) {
								if (length == mImage.length()) {
									ImageItem item = new ImageItem();
									item.setUuid(uuid);
									item.setPath("file://" + mImage.getAbsolutePath());
									item.setExtentype(extentype);
									mItems.add(item);
									imagesub += 1;
									if (uuid.equals(UUID))// 如果是当前的item则将下标赋值
										imageIndex = imagesub;
								}

							}
						}
					}
				}

			} catch (JSONException e) {
				// Only this message is skipped; the loop goes on with the next.
				Logger.e("", "本地存在图片111异常拉");
				e.printStackTrace();
			}
		}
	}

	// 初始化控件
	private void initialViews() {
		mPagers = (TextView) findViewById(R.id.id_pagers);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		// The counter starts at the 1-based start position, e.g. "3/5" for the third of five
		// images, and reads "0/n" when the current image was not found.
		mPagers.setText(imageIndex + "/" + mItems.size());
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
				new ActionSheetDialog(ImageLookActivity.this).builder()
                .setTitle("选择操作")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("查看原图", ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
							// Guards the get below when no complete image was found.
							if (mItems.isEmpty()) {
								return;
							}
							Intent i = new Intent(
									ImageLookActivity.this,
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
							// The viewer replaces this activity, and overridePendingTransition(0,
							// 0) turns off the switch animation.
							ImageLookActivity.this.finish();
							overridePendingTransition(0, 0);
                            }
                }).show();

			
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs there and may touch
	 * views; it ignores the what value and builds the pager for any message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			initialViews();

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// Pages are 0-based and the counter is 1-based: page 2 of 5 shows "3/5".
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
		// three checks keep a missing or closed socket from being closed.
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
