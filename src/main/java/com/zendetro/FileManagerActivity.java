/*
 * Scans two storage folders, sorts every file found into one of five category lists by its
 * lowercase extension, and shows one category at a time under a row of tabs. Images go to a grid
 * backed by PhotoWallAdapter. The other four categories share one swipe-to-delete list backed by
 * FileManagerAdapter, which is re-pointed at whichever list is selected. When the selected list is
 * empty, the frame `fl` is shown instead. The field `type` records the selected tab and is read by
 * the tab clicks, swipe-delete, list item clicks and the refresh in onStart. onStart rescans the
 * folders on every visit, creates both adapters on the first visit and refreshes them on later
 * ones.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.FileManagerAdapter;
import com.zendetro.adapter.PhotoWallAdapter;
import com.zendetro.domain.FileInfo;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.Logger;
import com.nange.view.SwipeMenu;
import com.nange.view.SwipeMenuCreator;
import com.nange.view.SwipeMenuItem;
import com.nange.view.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerActivity extends Activity implements View.OnClickListener {

	private final String TAG = "FileManagerActivity";

	private LinearLayout iv_all;

	private TextView tv_cancel;

	private PopupWindow popup;

	private SwipeMenuListView listview;

	private GridView photoWall;

	private TextView tv_txt, tv_image, tv_video, tv_app, tv_other;

	private FileManagerAdapter adapter;

	private PhotoWallAdapter photoAdapter;

	/**
	 * Category lists, filled by traverseFiles and getImageList and cleared at the start of each
	 * scan. The adapters are refreshed with these same list objects, so a list position here
	 * matches a row position on screen.
	 */
	private List<FileInfo> txt = new ArrayList<FileInfo>();
	private List<FileInfo> image = new ArrayList<FileInfo>();
	private List<FileInfo> video = new ArrayList<FileInfo>();
	private List<FileInfo> app = new ArrayList<FileInfo>();
	private List<FileInfo> other = new ArrayList<FileInfo>();

	/**
	 * Placeholder shown in place of both the list and the grid whenever the selected category has
	 * no files.
	 */
	private FrameLayout fl;

	/**
	 * Underline under the tabs, moved by startTranslate when a tab is chosen.
	 */
	private View line;

	/**
	 * Selected category: 1 documents, 2 images, 3 video and audio, 4 apk, 5 other. It starts at 1,
	 * so the first onStart ends up showing the document list.
	 */
	private int type = 1;

	/**
	 * X offset in pixels where the underline currently rests; the next animation starts here
	 * because the previous animation left it there.
	 */
	private int startX;
	/**
	 * Width of the first tab, read on each click; tab n's underline position is (n-1) times this,
	 * e.g. width 144 puts the video tab at 288.
	 */
	private int itemWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_view);
		iv_all = (LinearLayout) findViewById(R.id.iv_all);
		iv_all.setVisibility(View.GONE);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		listview = (SwipeMenuListView) findViewById(R.id.listview);
		photoWall = (GridView) findViewById(R.id.gridview);
		tv_txt = (TextView) findViewById(R.id.txt);
		tv_image = (TextView) findViewById(R.id.image);
		tv_video = (TextView) findViewById(R.id.video);
		tv_app = (TextView) findViewById(R.id.app);
		tv_other = (TextView) findViewById(R.id.other);
		fl = (FrameLayout) findViewById(R.id.fl);
		line = findViewById(R.id.line);
		View contentView = View.inflate(this, R.layout.photo_wall_delete, null);
		popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		tv_txt.setOnClickListener(this);
		tv_image.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_app.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Builds the single swipe action for each row, a delete button 90 dp wide, so
				// index 0 is the only menu index that can arrive in the click listener.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listview.setMenuCreator(creator);

		// step 2. listen for menu item click events
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the delete button; it removes the file from disk and the entry at the
				// same position from the current category's list, then refreshes and toggles the
				// empty placeholder.
				switch (index) {
				case 0:
					// delete
					if (type == 1) {
						// Position is valid here only because the list adapter was last refreshed
						// with the list that matches `type`, so the two stay aligned row for row.
						File file = new File(txt.get(position).getPath());
						file.delete();
						txt.remove(position);
						adapter.refresh(txt);
						// Deleting the last entry leaves the list empty, so the placeholder
						// replaces the list.
						if (txt.size() == 0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						} else {
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}

					} else if (type == 2) {
						File file = new File(image.get(position).getPath());
						file.delete();
						image.remove(position);
						adapter.refresh(image);
						if (image.size() == 0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						} else {
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}

					} else if (type == 3) {
						File file = new File(video.get(position).getPath());
						file.delete();
						video.remove(position);
						adapter.refresh(video);
						if (video.size() == 0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						} else {
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}

					} else if (type == 4) {
						File file = new File(app.get(position).getPath());
						file.delete();
						app.remove(position);
						adapter.refresh(app);
						if (app.size() == 0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						} else {
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}

					} else if (type == 5) {
						File file = new File(other.get(position).getPath());
						file.delete();
						other.remove(position);
						adapter.refresh(other);
						if (other.size() == 0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						} else {
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					}

					break;
				}
				// Index values other than 0 fall through the switch with no effect.
				return false;
			}
		});
		// Tapping a row opens the file with an ACTION_VIEW intent whose MIME type depends on the
		// category; rows in category 5 have no tap action.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type == 1) {
					FileInfo mTXT = txt.get(position);
					File file = new File(mTXT.getPath());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if (mTXT.getLastName().equals("txt")) {
						intent.setDataAndType(Uri.fromFile(file), "text/*");
					} else if (mTXT.getLastName().contains("doc")) {
						intent.setDataAndType(Uri.fromFile(file), "application/msword");
					} else if (mTXT.getLastName().contains("xls")) {
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
					} else if (mTXT.getLastName().contains("ppt")) {
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
					} else {
						intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					}

					// Checks whether some app can handle the intent before starting it; if none is
					// found, a short toast is shown instead.
					if (FileUtils.isIntentAvailable(getApplicationContext(), intent)) {
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "没有找到适合打开这个软件的程序", Toast.LENGTH_SHORT).show();
					}

				} else if (type == 3) {
					File file = new File(video.get(position).getPath());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "video/*");
					if (FileUtils.isIntentAvailable(getApplicationContext(), intent)) {
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "没有找到适合打开这个软件的程序", Toast.LENGTH_SHORT).show();
					}

				} else if (type == 4) {
					File file = new File(app.get(position).getPath());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					if (FileUtils.isIntentAvailable(getApplicationContext(), intent)) {
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "没有找到适合打开这个软件的程序", Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rescans on every start, so files added or removed while the screen was hidden appear on
		// return.
		traverseFiles();
		// First start creates the grid adapter; later starts only refresh it with the rebuilt
		// image list.
		if (photoAdapter == null) {
			photoAdapter = new PhotoWallAdapter(this, image);
			photoWall.setAdapter(photoAdapter);
			if (image.size() == 0) {
				fl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.GONE);
			} else {
				fl.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.VISIBLE);
			}
		} else {
			photoAdapter.refresh(image);
			if (image.size() == 0) {
				fl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.GONE);
			} else {
				fl.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.VISIBLE);
			}
		}

		// On the first start this block runs after the image block, and because `type` is 1, its
		// visibility settings for the document list are the ones left on screen.
		if (adapter == null) {
			adapter = new FileManagerAdapter(this, txt);
			listview.setAdapter(adapter);
			if (txt.size() == 0) {
				fl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.GONE);
			} else {
				fl.setVisibility(View.GONE);
				photoWall.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
		} else {
			// There is no case 2: when images are selected, the visibility already set by the
			// image block above is kept.
			switch (type) {
			case 1:
				adapter.refresh(txt);
				if (txt.size() == 0) {
					fl.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
				} else {
					fl.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				adapter.refresh(video);
				if (video.size() == 0) {
					fl.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
				} else {
					fl.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				adapter.refresh(app);
				if (app.size() == 0) {
					fl.setVisibility(View.VISIBLE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
				} else {
					fl.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				break;

			case 5:
				adapter.refresh(other);
				if (other.size() == 0) {
					fl.setVisibility(View.VISIBLE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
				} else {
					fl.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Slides the view horizontally from startX to toX pixels over 200 ms. setFillAfter keeps it
	 * drawn at toX, so callers must pass the last end point as the next start and update their
	 * stored offset.
	 */
	public void startTranslate(View view, int startX, int toX) {
		// 参数一：x轴滑动前的位置；参数二：x轴滑动后的位置；参数三：y轴滑动前的位置；参数四：y轴滑动后的位置
		TranslateAnimation anim = new TranslateAnimation(startX, toX, 0, 0);
		anim.setDuration(200);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	private void traverseFiles() {
		// Lists are cleared first so that repeated onStart calls do not add each file twice.
		txt.clear();
		image.clear();
		video.clear();
		app.clear();
		other.clear();
		// Creates the folder if it is missing; listFiles can still return null, which the check
		// below treats like an empty folder.
		File file = new File(FileUtils.FILES_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] filelist = file.listFiles();
		if (filelist != null && filelist.length > 0) {
			for (File f : filelist) {
				FileInfo mFileInfo = new FileInfo();
				mFileInfo.setPath(f.getAbsolutePath());
				mFileInfo.setUrl("file://" + f.getAbsolutePath());
				// File name is the text after the last path separator.
				mFileInfo.setName(mFileInfo.getPath().substring(mFileInfo.getPath().lastIndexOf(File.separator) + 1));
				// Extension is the text after the last dot. With no dot, lastIndexOf gives -1, so
				// the whole name becomes the extension ("README" turns into "readme" and lands in
				// other). A trailing dot gives an empty extension, which goes to other with no
				// icon set.
				String lastname = mFileInfo.getName().substring(mFileInfo.getName().lastIndexOf(".") + 1);
				lastname = lastname.toLowerCase();
				mFileInfo.setLastName(lastname.toLowerCase());
				mFileInfo.setLength(f.length());
				if (TextUtils.isEmpty(lastname)) {
					mFileInfo.setType(5);
					other.add(mFileInfo);
				} else {
					// Document tests use contains rather than equals, so "Report.DOCX" becomes
					// "docx", matches "doc", gets type 1 and the word icon.
					if (lastname.equals("txt") || lastname.contains("doc") || lastname.contains("xls") || lastname.contains("ppt") || lastname.contains("pdf")) {
						mFileInfo.setType(1);
						if (lastname.equals("txt")) {
							mFileInfo.setIco(R.drawable.note);
						}
						// Icon checks are separate ifs, so when an extension matches more than
						// one, the last matching check sets the icon.
						if (lastname.contains("doc")) {
							mFileInfo.setIco(R.drawable.word);
						}
						if (lastname.contains("xls")) {
							mFileInfo.setIco(R.drawable.excel);
						}
						if (lastname.contains("ppt")) {
							mFileInfo.setIco(R.drawable.ppt);
						}
						if (lastname.contains("pdf")) {
							mFileInfo.setIco(R.drawable.pdf);
						}
						txt.add(mFileInfo);
					} else if (lastname.equals("jpg") || lastname.equals("jpeg") || lastname.equals("png") || lastname.equals("bmp") || lastname.equals("gif")) {
						mFileInfo.setType(2);
						image.add(mFileInfo);
						mFileInfo.setIco(R.drawable.word);
					} else if (lastname.equals("mp4") || lastname.equals("mp3") || lastname.equals("wma") || lastname.equals("wmv") || lastname.equals("mkv") || lastname.equals("rmvb") || lastname.equals("wav") || lastname.equals("avi")) {
						mFileInfo.setType(3);
						mFileInfo.setIco(R.drawable.video);
						video.add(mFileInfo);
					} else if (lastname.equals("apk")) {
						mFileInfo.setType(4);
						mFileInfo.setIco(R.drawable.android);
						app.add(mFileInfo);
					} else {
						mFileInfo.setType(5);
						mFileInfo.setIco(R.drawable.other);
						other.add(mFileInfo);
					}
				}
			}
		}
		// Appends the image folder's files to the same lists, so it must run after the clearing
		// above.
		getImageList();
	}

	/**
	 * Classifies the files of the image folder with the same extension rules as traverseFiles, so
	 * a non-image file there still lands in its matching category. Files of length 0 are skipped
	 * here; traverseFiles has no such check.
	 */
	private void getImageList() {
		Logger.e(TAG, "FileManager启动扫描图片资源");
		File file = new File(FileUtils.IMAGE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] listFiles = file.listFiles();
		if (listFiles != null && listFiles.length > 0) {
			for (File f : listFiles) {
				// A missing or empty file reports length 0 and is left out of every list.
				if (f.length() > 0) {
					FileInfo mFileInfo = new FileInfo();
					mFileInfo.setPath(f.getAbsolutePath());
					mFileInfo.setUrl("file://" + f.getAbsolutePath());
					mFileInfo.setName(mFileInfo.getPath().substring(mFileInfo.getPath().lastIndexOf(File.separator) + 1));
					String lastname = mFileInfo.getName().substring(mFileInfo.getName().lastIndexOf(".") + 1);
					lastname = lastname.toLowerCase();
					mFileInfo.setLastName(lastname.toLowerCase());
					mFileInfo.setLength(f.length());
					if (TextUtils.isEmpty(lastname)) {
						mFileInfo.setType(5);
						other.add(mFileInfo);
					} else {
						if (lastname.equals("txt") || lastname.contains("doc") || lastname.contains("xls") || lastname.contains("ppt") || lastname.contains("pdf")) {
							mFileInfo.setType(1);
							if (lastname.equals("txt")) {
								mFileInfo.setIco(R.drawable.note);
							}
							if (lastname.contains("doc")) {
								mFileInfo.setIco(R.drawable.word);
							}
							if (lastname.contains("xls")) {
								mFileInfo.setIco(R.drawable.excel);
							}
							if (lastname.contains("ppt")) {
								mFileInfo.setIco(R.drawable.ppt);
							}
							if (lastname.contains("pdf")) {
								mFileInfo.setIco(R.drawable.pdf);
							}
							txt.add(mFileInfo);
						} else if (lastname.equals("jpg") || lastname.equals("jpeg") || lastname.equals("png") || lastname.equals("bmp") || lastname.equals("gif")) {
							mFileInfo.setType(2);
							image.add(mFileInfo);
							mFileInfo.setIco(R.drawable.word);
						} else if (lastname.equals("mp4") || lastname.equals("mp3") || lastname.equals("wma") || lastname.equals("wmv") || lastname.equals("mkv") || lastname.equals("rmvb") || lastname.equals("wav") || lastname.equals("avi")) {
							mFileInfo.setType(3);
							mFileInfo.setIco(R.drawable.video);
							video.add(mFileInfo);
						} else if (lastname.equals("apk")) {
							mFileInfo.setType(4);
							mFileInfo.setIco(R.drawable.android);
							app.add(mFileInfo);
						} else {
							mFileInfo.setType(5);
							mFileInfo.setIco(R.drawable.other);
							other.add(mFileInfo);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back while the photo wall is showing delete marks only hides the marks and consumes the key;
	 * otherwise the default handling runs. photoAdapter is assumed to exist, since onStart creates
	 * it before the user can press keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && photoAdapter.getShowDel()) {
			photoAdapter.setShowDelete(false);
			f = true;
		} else {
			f = super.onKeyDown(keyCode, event);
		}
		return f;
	}

	@Override
	public void onClick(View v) {
		// Width is read at click time because a view has a width only after layout.
		itemWidth = tv_txt.getWidth();
		switch (v.getId()) {
		// Each tab case follows the same order: leave grid delete mode, set `type`, hide the other
		// view, highlight this tab, slide the underline from startX to its slot, store the new
		// offset, refresh with the category's list, then choose list or placeholder.
		case R.id.txt:
			photoAdapter.setShowDelete(false);
			type = 1;
			photoWall.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_text));
			// Going from video (2 × width) back to documents animates from 2 × width to 0.
			startTranslate(line, startX, 0);
			startX = 0;
			adapter.refresh(txt);
			if (txt.size() == 0) {
				listview.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			} else {
				listview.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;

		// Images are the only tab that uses the grid and photoAdapter; the list is hidden instead.
		case R.id.image:
			photoAdapter.setShowDelete(false);
			type = 2;
			listview.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_text));
			startTranslate(line, startX, itemWidth);
			startX = itemWidth;
			photoAdapter.refresh(image);
			if (image.size() == 0) {
				photoWall.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			} else {
				photoWall.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;

		case R.id.video:
			photoAdapter.setShowDelete(false);
			type = 3;
			photoWall.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_text));
			startTranslate(line, startX, 2 * itemWidth);
			startX = 2 * itemWidth;
			adapter.refresh(video);
			if (video.size() == 0) {
				listview.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			} else {
				listview.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;
		case R.id.app:
			photoAdapter.setShowDelete(false);
			type = 4;
			photoWall.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_text));
			startTranslate(line, startX, 3 * itemWidth);
			startX = 3 * itemWidth;
			// Documents, video, apps and other all reuse the one list adapter, swapping in their
			// own list.
			adapter.refresh(app);
			if (app.size() == 0) {
				listview.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			} else {
				listview.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;
		case R.id.other:
			photoAdapter.setShowDelete(false);
			type = 5;
			photoWall.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_title));
			startTranslate(line, startX, 4 * itemWidth);
			startX = 4 * itemWidth;
			adapter.refresh(other);
			if (other.size() == 0) {
				listview.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			} else {
				listview.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;

		case R.id.tv_cancel:
			// Cancel simply closes the screen.
			finish();
			break;
		}

	}

	/**
	 * Converts dp to pixels with the screen's display metrics and truncates the result, e.g. 90 dp
	 * at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
