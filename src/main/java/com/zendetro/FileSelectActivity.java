/*
 * Lets the user pick a file from two app storage folders, sorted into five tabbed categories, or
 * from a browser started on external storage, and returns the chosen path as the data Uri of an OK
 * result. onStart rescans both folders into the five lists each time the activity becomes visible,
 * then builds or refreshes the image grid and the list adapter. The field type records the open
 * tab and decides which list the swipe-delete, item-click and refresh code read. The documents,
 * media, apps and other categories share one list view and adapter, while images use the grid. fl
 * replaces either one when the current list is empty.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.zendetro.adapter.FileManagerAdapter;
import com.zendetro.adapter.PhotoSelectAdapter;
import com.zendetro.domain.FileInfo;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.Logger;
import com.nange.view.SwipeMenu;
import com.nange.view.SwipeMenuCreator;
import com.nange.view.SwipeMenuItem;
import com.nange.view.SwipeMenuListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FileSelectActivity extends Activity implements View.OnClickListener{
	private final String TAG="FileManagerActivity";
	/**
	 * Refilled by traverseFiles and getImageList. Positions reported by the list view, the grid
	 * and the swipe menu index into whichever list matches type, so a list must keep the order its
	 * adapter was last given.
	 */
	private List<FileInfo> txt=new ArrayList<FileInfo>();
	private List<FileInfo> image=new ArrayList<FileInfo>();
	private List<FileInfo> video=new ArrayList<FileInfo>();
	private List<FileInfo> app=new ArrayList<FileInfo>();
	private List<FileInfo> other=new ArrayList<FileInfo>();
	private FileManagerAdapter adapter;
	private PhotoSelectAdapter photoAdapter;

	private TextView tv_txt;//文档
	private TextView tv_image;//图片
	private TextView tv_video;//多媒体
	private TextView tv_app;//应用
	private TextView tv_other;//其他
	
	private FrameLayout fl;//空列表显示
	private View line;//选项选中效果视图
	
	private GridView photoWall;
	private SwipeMenuListView listview;
	private LinearLayout iv_all;//浏览文件
	private TextView tv_cancel;//取消
	
	private PopupWindow popup;
	/**
	 * Read from tv_txt on each click. The line's target offset for tab n is (n-1) times this
	 * width: with 200px tabs, the video tab moves it to 400.
	 */
	private int itemWidth;
	/**
	 * Current pixel offset of the selection line. Each animation starts here, so the line slides
	 * from the last selected tab and not from the left edge.
	 */
	private int startX ;
	private int type=1;//1:文档;2:图片;3:多媒体;4:应用;5:其他
	private static final int FILE_REQUEST_CODE = 100;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FILE_REQUEST_CODE:
			if (data != null) {
				Uri uri=data.getData();
				String path="";
				try {
					path = URLDecoder.decode(""+uri,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				path=path.substring(7);
				finishWithResult(path);
			}
			break;

		default:
            Logger.e("",
                    "data.getData().toString()" + "1");
            break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_view);
		listview = (SwipeMenuListView) findViewById(R.id.listview);
		iv_all = (LinearLayout) findViewById(R.id.iv_all);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		photoWall = (GridView) findViewById(R.id.gridview);
		tv_txt = (TextView) findViewById(R.id.txt);
		tv_image = (TextView) findViewById(R.id.image);
		tv_video = (TextView) findViewById(R.id.video);
		tv_app = (TextView) findViewById(R.id.app);
		tv_other = (TextView) findViewById(R.id.other);
		fl = (FrameLayout) findViewById(R.id.fl);
		line = findViewById(R.id.line);
		View contentView =View.inflate(this, R.layout.photo_wall_delete, null);
		popup=new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
		tv_txt.setOnClickListener(this);
		tv_image.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_app.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		iv_all.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// Each row's menu gets a single 90dp red item with a delete icon, so menu index 0 is
		// always the delete action.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		listview.setMenuCreator(creator);

		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:

					if (type==1) {
						File file=new File(txt.get(position).getPath());
						file.delete();
						txt.remove(position);
						adapter.refresh(txt);
						if (txt.size()==0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						}else{
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					}else if (type==2) {
						File file=new File(image.get(position).getPath());
						file.delete();
						image.remove(position);
						adapter.refresh(image);
						if (image.size()==0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						}else{
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					}else if (type==3) {

						File file=new File(video.get(position).getPath());
						file.delete();
						video.remove(position);
						adapter.refresh(video);
						if (video.size()==0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						}else{
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					}else if (type==4) {

						File file=new File(app.get(position).getPath());
						file.delete();
						app.remove(position);
						adapter.refresh(app);
						if (app.size()==0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						}else{
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					}else if (type==5) {
						File file=new File(other.get(position).getPath());
						file.delete();
						other.remove(position);
						adapter.refresh(other);
						if (other.size()==0) {
							fl.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
						}else{
							fl.setVisibility(View.GONE);
							photoWall.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				return false;
			}
		});
		// There is no type 2 branch, because images are picked through the grid's callback and not
		// through this list.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (type==1) {
					FileInfo mTXT = txt.get(position);
					finishWithResult(mTXT.getPath());
				}else if (type==3){
					finishWithResult(video.get(position).getPath());
				}else if (type==4) {
					finishWithResult(app.get(position).getPath());
				}else if (type==5) {
					finishWithResult(other.get(position).getPath());
				}
			}
		});
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		traverseFiles();
		if (photoAdapter==null) {
			photoAdapter=new PhotoSelectAdapter(this, image);
			photoWall.setAdapter(photoAdapter);
			if (image.size()==0) {
				fl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.GONE);
			}else{
				fl.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.VISIBLE);
			}
			// The callback reads image at click time, so it picks from the freshly scanned list.
			photoAdapter.setImagecallback(new PhotoSelectAdapter.ImageViewClickCallBack() {
				@Override
				public void ImageClick(int pos) {
					FileInfo mImage=image.get(pos);
					finishWithResult(mImage.getPath());
				}
			});

		}else{
			photoAdapter.refresh(image);
			if (image.size()==0) {
				fl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.GONE);
			}else{
				fl.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.VISIBLE);
			}
			// Registered again on every later start, replacing the previous callback.
			photoAdapter.setImagecallback(new PhotoSelectAdapter.ImageViewClickCallBack() {
				@Override
				public void ImageClick(int pos) {
					FileInfo mImage=image.get(pos);
					finishWithResult(mImage.getPath());
				}
			});
		}

		if (adapter == null) {
			adapter = new FileManagerAdapter(this, txt);
			listview.setAdapter(adapter);
			if (txt.size()==0) {
				fl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				photoWall.setVisibility(View.GONE);
			}else{
				fl.setVisibility(View.GONE);
				photoWall.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
		} else {
			// Case 2 is absent. For the image tab, the grid visibility set by the block above is
			// left as it stands.
			switch (type) {
			case 1:
				adapter.refresh(txt);
				if (txt.size()==0) {
					fl.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
				}else{
					fl.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				adapter.refresh(video);
				if (video.size()==0) {
					fl.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
				}else{
					fl.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				adapter.refresh(app);
				if (app.size()==0) {
					fl.setVisibility(View.VISIBLE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
				}else{
					fl.setVisibility(View.GONE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				adapter.refresh(other);
				if (other.size()==0) {
					fl.setVisibility(View.VISIBLE);
					photoWall.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
				}else{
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
	 * 线条移动
	 * @param view
	 * @param startX
	 * @param toX
	 */
	public void startTranslate(View view,int startX,int toX){
		TranslateAnimation anim=new TranslateAnimation(startX, toX, 0, 0);
		anim.setDuration(200);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}
	
	/**
	 * 读取文件并按类型分类
	 */
	private void traverseFiles() {
		txt.clear();
		image.clear();
		video.clear();
		app.clear();
		other.clear();
		File file = new File(FileUtils.FILES_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] files = file.listFiles();
		if (files != null && files.length > 0) {
			// listFiles also returns subdirectories, and they are sorted by name like files.
			for (File f : files) {
				FileInfo mFileInfo = new FileInfo();
				mFileInfo.setPath(f.getAbsolutePath());
				mFileInfo.setUrl("file://" + f.getAbsolutePath());
				mFileInfo.setName(mFileInfo.getPath().substring(
						mFileInfo.getPath().lastIndexOf(File.separator) + 1));
				// The extension is whatever follows the last dot, lowercased. With no dot,
				// lastIndexOf gives -1, so the whole name is used: "README" becomes "readme" and
				// lands in other. A name ending in a dot, such as "a.", gives "" and takes the
				// early branch below.
				String lastname = mFileInfo.getName().substring(
						mFileInfo.getName().lastIndexOf(".") + 1).toLowerCase();
				mFileInfo.setLastName(lastname.toLowerCase());
				mFileInfo.setLength(f.length());
				// Empty extension goes to other without an icon being set.
				if (TextUtils.isEmpty(lastname)) {
					mFileInfo.setType(5);
					other.add(mFileInfo);
					continue;
				}
				// The comparisons use the lowercased extension, so they are case-insensitive.
				// contains() also lets "docx", "xlsx" and "pptx" match their
				// shorter forms.
				if (lastname.equals("txt") || lastname.contains("doc")
						|| lastname.contains("xls") || lastname.contains("ppt")
						|| lastname.contains("pdf")) {
					mFileInfo.setType(1);
					// These icon tests are independent, not else-if, so an extension that matches
					// several takes the icon of the last test that matches.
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
				} else if (lastname.equals("jpg") || lastname.equals("jpeg")
						|| lastname.equals("png") || lastname.equals("bmp")
						|| lastname.equals("gif")) {
					mFileInfo.setType(2);
					image.add(mFileInfo);
					mFileInfo.setIco(R.drawable.word);
				} else if (lastname.equals("mp4") || lastname.equals("mp3")
						|| lastname.equals("wma") || lastname.equals("wmv")
						|| lastname.equals("mkv") || lastname.equals("rmvb")
						|| lastname.equals("wav") || lastname.equals("avi")) {
					// Audio and video extensions share category 3 and one icon.
					mFileInfo.setType(3);
					mFileInfo.setIco(R.drawable.video);
					video.add(mFileInfo);
				} else if (lastname.equals("apk")) {
					mFileInfo.setType(4);
					mFileInfo.setIco(R.drawable.android);
					app.add(mFileInfo);
					continue;
				} else {
					mFileInfo.setType(5);
					mFileInfo.setIco(R.drawable.other);
					other.add(mFileInfo);
				}
			}
		}
		// Runs after the clear above, so its entries are added after the ones from FILES_PATH in
		// each list.
		getImageList();

	}
	/**
	 * Scans IMAGE_PATH with the same extension rules as traverseFiles, skipping zero-length files.
	 * Entries are sorted into all five lists, so a non-image file here still appears under its own
	 * tab.
	 */
	private void getImageList(){
		File file = new File(FileUtils.IMAGE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] files = file.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.length() > 0) {
					FileInfo mFileInfo = new FileInfo();
					mFileInfo.setPath(f.getAbsolutePath());
					mFileInfo.setUrl("file://" + f.getAbsolutePath());
					mFileInfo.setName(mFileInfo.getPath().substring(
							mFileInfo.getPath().lastIndexOf(File.separator) + 1));
					String lastname = mFileInfo.getName().substring(
							mFileInfo.getName().lastIndexOf(".") + 1).toLowerCase();
					mFileInfo.setLastName(lastname.toLowerCase());
					mFileInfo.setLength(f.length());
					if (TextUtils.isEmpty(lastname)) {
						mFileInfo.setType(5);
						other.add(mFileInfo);
						continue;
					}
					if (lastname.equals("txt") || lastname.contains("doc")
							|| lastname.contains("xls") || lastname.contains("ppt")
							|| lastname.contains("pdf")) {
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
					} else if (lastname.equals("jpg") || lastname.equals("jpeg")
							|| lastname.equals("png") || lastname.equals("bmp")
							|| lastname.equals("gif")) {
						mFileInfo.setType(2);
						image.add(mFileInfo);
						mFileInfo.setIco(R.drawable.word);
					} else if (lastname.equals("mp4") || lastname.equals("mp3")
							|| lastname.equals("wma") || lastname.equals("wmv")
							|| lastname.equals("mkv") || lastname.equals("rmvb")
							|| lastname.equals("wav") || lastname.equals("avi")) {
						mFileInfo.setType(3);
						mFileInfo.setIco(R.drawable.video);
						video.add(mFileInfo);
					} else if (lastname.equals("apk")) {
						mFileInfo.setType(4);
						mFileInfo.setIco(R.drawable.android);
						app.add(mFileInfo);
						continue;
					} else {
						mFileInfo.setType(5);
						mFileInfo.setIco(R.drawable.other);
						other.add(mFileInfo);
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 返回按钮点击事件
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && photoAdapter.getShowDel()) {
			photoAdapter.setShowDelete(false);
			return true;
		}
		
		return super .onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		// Width is read here and not in onCreate, because it is only known after layout.
		itemWidth=tv_txt.getWidth();
		switch (v.getId()) {
		case R.id.txt:
			photoAdapter.setShowDelete(false);
			type=1;
			photoWall.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_text));
			// startX is updated after the call, so the animation uses the old offset as its start.
			startTranslate(line, startX, 0);
			startX=0;
			adapter.refresh(txt);
			if (txt.size()==0) {
				listview.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			}else{
				listview.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;
		case R.id.image:
			photoAdapter.setShowDelete(false);
			type=2;
			listview.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_text));
			startTranslate(line, startX, itemWidth);
			startX=itemWidth;
			photoAdapter.refresh(image);
			if (image.size()==0) {
				photoWall.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			}else{
				photoWall.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;
		case R.id.video:
			photoAdapter.setShowDelete(false);
			type=3;
			photoWall.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_text));
			startTranslate(line, startX, itemWidth*2);
			startX=itemWidth*2;
			adapter.refresh(video);
			if (video.size()==0) {
				listview.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			}else{
				listview.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;
		case R.id.app:
			photoAdapter.setShowDelete(false);
			type=4;
			photoWall.setVisibility(View.GONE);
			tv_txt.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_image.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_video.setTextColor(getResources().getColor(R.color.m_color_text));
			tv_app.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_other.setTextColor(getResources().getColor(R.color.m_color_text));
			startTranslate(line, startX, itemWidth*3);
			startX=itemWidth*3;
			adapter.refresh(app);
			if (app.size()==0) {
				listview.setVisibility(View.GONE);
				fl.setVisibility(View.VISIBLE);
			}else{
				listview.setVisibility(View.VISIBLE);
				fl.setVisibility(View.GONE);
			}
			break;
			case R.id.other:
			photoAdapter.setShowDelete(false);
				type=5;
				photoWall.setVisibility(View.GONE);
				tv_txt.setTextColor(getResources().getColor(R.color.m_color_text));
				tv_image.setTextColor(getResources().getColor(R.color.m_color_text));
				tv_video.setTextColor(getResources().getColor(R.color.m_color_text));
				tv_app.setTextColor(getResources().getColor(R.color.m_color_text));
				tv_other.setTextColor(getResources().getColor(R.color.m_color_title));
				startTranslate(line, startX, itemWidth*4);
				startX=itemWidth*4;
				adapter.refresh(other);
				if (other.size()==0) {
					listview.setVisibility(View.GONE);
					fl.setVisibility(View.VISIBLE);
				}else{
					listview.setVisibility(View.VISIBLE);
					fl.setVisibility(View.GONE);
				}
			break;
		case R.id.iv_all:
			Intent intent = new Intent();
			intent.putExtra("explorer_title", "请选择文件");
			// Opens the browser on external storage for any MIME type. Its choice comes back
			// through onActivityResult under FILE_REQUEST_CODE.
			intent.setDataAndType(Uri.fromFile(new File("/"+Environment.getExternalStorageDirectory().getPath())), "*/*");
			intent.setClass(this, ExDialog.class);
			startActivityForResult(intent, FILE_REQUEST_CODE);
			break;
		case R.id.tv_cancel:
			// Closes without setting a result.
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Converts with the screen density: 90dp at density 2.0 gives 180px, and the int cast
	 * truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void finishWithResult(String path)
	{
		Bundle conData = new Bundle();
		conData.putString("results", "Thanks Thanks");
		Intent intent = new Intent();
		intent.putExtras(conData);
		Uri startDir = Uri.fromFile(new File(path));
		intent.setDataAndType(startDir, "vnd.android.cursor.dir/lysesoft.andexplorer.file");
		setResult(RESULT_OK, intent);
		finish();
	}
}
