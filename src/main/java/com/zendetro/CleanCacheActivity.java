/*
 * Lets the user pick categories of locally stored data to wipe (two chat databases, a call-log
 * database, an SMS database, and the recording, file, app-cache, image and camera directories),
 * then deletes them. Each row toggles one boolean flag and swaps its check icon between the
 * selected and default drawables, and "select all" forces every flag true. The start row shows a
 * toast if no flag is set and otherwise a confirmation dialog. Confirming shows the waiting layout
 * and posts START_CLEAN to the handler after INTERVAL, so startClean runs on the main thread.
 * startClean then posts CLEAN_SUCCESS after another INTERVAL, which shows a toast and hides the
 * layout.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.ViewUtils;

import java.io.File;

public class CleanCacheActivity extends Activity {
	
	private static final int DELAY_TIME = 500;
	/**
	 * Shared by three timings: the delay before cleaning starts, the delay before the success
	 * message, and the fast-click window in filter.
	 */
	public static final long INTERVAL = 1000;
	/**
	 * Message codes switched on by startCleanHandler.
	 */
	public static final int START_CLEAN = 1;
	public static final int SHOW = 2;
	public static final int CLEAN_SUCCESS = 3;
	private static Dialog modifyDialog;
	/**
	 * Static, so it is shared by every instance of the activity. It holds the epoch milliseconds
	 * of the last filter call, and because it starts at 0 the first call returns false.
	 */
	private static long lastClickTime = 0;
	protected static final String TAG = "CleanCacheActivity";
	private TextView clean_cache_select_all;
	ImageView clean_cache_im_iv;
	private ImageView clean_cache_calllog_iv;
	private ImageView clean_cache_sms_iv;
	private ImageView clean_cache_callrec_iv;
	private ImageView clean_cache_file_iv;
	private ImageView clean_app_cache_iv;
	private ImageView clean_cache_img_iv;
	private TextView clean_cache_start;
	private RelativeLayout start_rl;
	/**
	 * Every selection flag starts false. Each is flipped by its own row, set true by select all,
	 * and read by the start row check and by startClean.
	 */
	private boolean CLEAN_CACHE_IM = false;
	private boolean CLEAN_CACHE_CALLLOG = false;
	private boolean CLEAN_CACHE_SMS = false;
	private boolean CLEAN_CACHE_CALLREC = false;
	private boolean CLEAN_CACHE_FILE = false;
	private boolean CLEAN_APP_CACHE = false;
	private boolean CLEAN_CACHE_IMG = false;
	private LinearLayout clean_data_wait_ll;
	private AlertDialog alert = null;
	/**
	 * Kept as a field because the start row calls builder.show(), which builds and shows a dialog
	 * from this builder on each press.
	 */
	private AlertDialog.Builder builder = null;
	private ProgressBar mPb;
	
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper; all
	 * deletion work it triggers starts on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler startCleanHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other code fall through and are ignored.
			switch (msg.what) {
			case START_CLEAN:
				startClean();
				break;
			case SHOW:
				clean_data_wait_ll.setVisibility(View.VISIBLE);
				break;
			// Shows "cleaning complete" and hides the waiting layout that showWaitingDialog made
			// visible.
			case CLEAN_SUCCESS:
				ViewUtils.showToast(getBaseContext(), "清理完成");
				clean_data_wait_ll.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_cache_layout);
		clean_cache_im_iv = (ImageView) findViewById(R.id.clean_cache_im_iv);
		clean_cache_calllog_iv = (ImageView) findViewById(R.id.clean_cache_calllog_iv);
		clean_cache_sms_iv = (ImageView) findViewById(R.id.clean_cache_sms_iv);
		clean_cache_callrec_iv = (ImageView) findViewById(R.id.clean_cache_callrec_iv);
		clean_cache_file_iv = (ImageView) findViewById(R.id.clean_cache_file_iv);
		clean_app_cache_iv = (ImageView) findViewById(R.id.clean_app_cache_iv);
		clean_cache_img_iv = (ImageView) findViewById(R.id.clean_cache_img_iv);
		clean_cache_start = (TextView) findViewById(R.id.clean_cache_start);
		start_rl = (RelativeLayout) findViewById(R.id.start_rl);
		clean_cache_select_all = (TextView) findViewById(R.id.clean_cache_select_all);
		clean_data_wait_ll = (LinearLayout) findViewById(R.id.clean_data_wait_ll);
		alert = null;
		// The positive button leads to the delayed clean; the negative button only dismisses, so
		// the flags keep their values for the next attempt.
		builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		alert = 
		builder.setTitle("提示").setMessage("确定清楚地缓存么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showWaitingDialog(CleanCacheActivity.this);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}).create();
		
		findViewById(R.id.clean_cache_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle pattern as every row below: flip the flag, log it, then pick the
				// icon from the new value.
				CLEAN_CACHE_IMG = !CLEAN_CACHE_IMG;
				Logger.i(CleanCacheActivity.TAG, "清除即时会话缓存——"+CLEAN_CACHE_IMG);
				if (CLEAN_CACHE_IMG) {
					clean_cache_img_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_cache_img_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
				}
			}
		});
		
		findViewById(R.id.clean_app_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CLEAN_APP_CACHE = !CLEAN_APP_CACHE;
				Logger.i(CleanCacheActivity.TAG, "清除即时会话缓存——"+CLEAN_APP_CACHE);
				if (CLEAN_APP_CACHE) {
					clean_app_cache_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_app_cache_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
				}
			}
		});
		
		// Leaves without deleting anything.
		findViewById(R.id.clean_cache_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		clean_cache_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select all only ever sets flags to true, so pressing it again does not clear the
				// selection; rows must be toggled one by one for that.
				CLEAN_CACHE_IM = true;
				clean_cache_im_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				CLEAN_CACHE_CALLLOG = true;
				clean_cache_calllog_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				CLEAN_CACHE_SMS = true;
				clean_cache_sms_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				CLEAN_CACHE_CALLREC = true;
				clean_cache_callrec_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				CLEAN_CACHE_FILE = true;
				clean_cache_file_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				CLEAN_APP_CACHE = true;
				// The flag was set just above, so the selected icon is the one applied.
				if (CLEAN_APP_CACHE) {
					clean_app_cache_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_app_cache_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
				}
				CLEAN_CACHE_IMG = true;
				if (CLEAN_CACHE_IMG) {
					clean_cache_img_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_cache_img_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
				}
			}
		});
		findViewById(R.id.clean_cache_im).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CLEAN_CACHE_IM = !CLEAN_CACHE_IM;
				Logger.i(CleanCacheActivity.TAG, "清除即时会话缓存——"+CLEAN_CACHE_IM);
				if (CLEAN_CACHE_IM) {
					clean_cache_im_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_cache_im_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
				}
			}
		});
		
		findViewById(R.id.clean_cache_calllog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CLEAN_CACHE_CALLLOG = !CLEAN_CACHE_CALLLOG;
				Logger.i(CleanCacheActivity.TAG, "清除通话记录缓存——"+CLEAN_CACHE_CALLLOG);
				if (CLEAN_CACHE_CALLLOG) {
					clean_cache_calllog_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_cache_calllog_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
				}
			}
		});
		findViewById(R.id.clean_cache_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CLEAN_CACHE_SMS = !CLEAN_CACHE_SMS;
				Logger.i(CleanCacheActivity.TAG, "清除短信记录缓存——"+CLEAN_CACHE_SMS);
				if (CLEAN_CACHE_SMS) {
					clean_cache_sms_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_cache_sms_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
				}
			}
		});
		
		findViewById(R.id.clean_cache_callrec).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CLEAN_CACHE_CALLREC = !CLEAN_CACHE_CALLREC;
				Logger.i(CleanCacheActivity.TAG, "清除通话录音缓存——"+CLEAN_CACHE_CALLREC);
				if (CLEAN_CACHE_CALLREC) {
					clean_cache_callrec_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_cache_callrec_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
				}
			}
		});
		findViewById(R.id.clean_cache_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CLEAN_CACHE_FILE = !CLEAN_CACHE_FILE;
				Logger.i(CleanCacheActivity.TAG, "清除文件缓存缓存——"+CLEAN_CACHE_FILE);
				if (CLEAN_CACHE_FILE) {
					clean_cache_file_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_selected_xhdpi));
				}else {
					clean_cache_file_iv.setBackground(getResources().getDrawable(R.drawable.mine_mynotice_centerchoose_def_xhdpi));
					
				}
			}
		});
		start_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when all seven flags are false is the user asked to choose something; any
				// single true flag opens the confirmation.
				if ((CLEAN_CACHE_IM == false) && 
						(CLEAN_CACHE_CALLLOG == false) && 
						(CLEAN_CACHE_SMS == false) && 
						(CLEAN_CACHE_CALLREC == false) && 
						(CLEAN_CACHE_FILE == false)&&
						(CLEAN_APP_CACHE == false)&&
						(CLEAN_CACHE_IMG == false)) {
					ViewUtils.showToast(CleanCacheActivity.this, "请选择要清理的内容");
				}else {
					builder.show();
				}
			}
		});
	}

	/**
	 * Runs on the main thread from the handler. Database deletions finish before the next step.
	 * Each directory deletion only starts a background thread and returns at once.
	 */
	public void startClean(){
		// Chat data spans two databases, and both are removed.
		if (CLEAN_CACHE_IM) {
			cleanDataBase("MustSentMessage.db");
			cleanDataBase("chatrecord.db");
			Logger.i(CleanCacheActivity.TAG, "清理了 会话缓存");
		}
		if (CLEAN_CACHE_CALLLOG) {
			cleanDataBase("MyCalllog.db");
			Logger.i(CleanCacheActivity.TAG, "清理了 通话记录缓存");
		}
		if(CLEAN_CACHE_SMS){
			cleanDataBase("structuresms.db");
			Logger.i(CleanCacheActivity.TAG, "清理了短信记录缓存");
		}
		if (CLEAN_CACHE_CALLREC) {
			// Paths come from FileUtils constants; deleteFilesByDirectory silently skips a path
			// that does not exist or is not a directory.
			String path = FileUtils.RECORD_PATH;
			File callFilePath = new File(path);
			deleteFilesByDirectory(callFilePath);
			Logger.i(CleanCacheActivity.TAG, "通话录音文件:路径是："+callFilePath);
		}
		if (CLEAN_CACHE_FILE) {
			String path = FileUtils.FILES_PATH;
			File filePath = new File(path);
			deleteFilesByDirectory(filePath);
			Logger.i(CleanCacheActivity.TAG, "清理了文件缓存：路径是："+filePath);
		}
		if (CLEAN_APP_CACHE) {
			String path = FileUtils.CACHE_PATH;
			File filePath = new File(path);
			deleteFilesByDirectory(filePath);
			Logger.i(CleanCacheActivity.TAG, "清理应用缓存 缓存：路径是："+filePath);
		}
		
		// Images cover two directories, the image path and the camera path, and both are cleared.
		if (CLEAN_CACHE_IMG) {
			String imgPath = FileUtils.IMAGE_PATH;
			File imgFilePath = new File(imgPath);
			deleteFilesByDirectory(imgFilePath);
			String cameraPath = FileUtils.CAMERA_PATH;
			File cameraFilePath = new File(cameraPath);
			deleteFilesByDirectory(cameraFilePath);
			Logger.i(CleanCacheActivity.TAG, "图片：路径是："+imgFilePath+"；照片路径是："+cameraPath);
		}
		// The success message goes out on a fixed one-second delay that does not wait for the
		// background deletion threads.
		Message msg = Message.obtain();
		msg.what = CLEAN_SUCCESS;
		startCleanHandler.sendMessageDelayed(msg, INTERVAL);
	}
	
	/**
	 * @param dataBaseName 删除的数据库的名称
	 */
	private synchronized void cleanDataBase(String dataBaseName) {
		// Context.deleteDatabase removes the app's private database with this name. It returns
		// false if there was none to delete, so clearing an absent database does nothing.
		deleteDatabase(dataBaseName);
		Logger.i(TAG, "3333333333333333333333333333333");
	}
	
	/**
	 * Deletes the files directly inside the directory on a background thread.
	 */
	private synchronized void deleteFilesByDirectory(final File directory) {
		// A null, missing or non-directory path starts no thread and logs nothing.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			Logger.i(TAG, "2222222222222222222222222222222");
			// A new thread per directory, so clearing images starts two threads that can run at
			// the same time.
			new Thread(){
				public void run() {
					// Only direct children are removed. File.delete removes a subdirectory only
					// when it is empty, so nested contents remain.
					for (File item : directory.listFiles()) {
						item.delete();
					}	
					Logger.i(TAG, "进入子线程..删除文件..");
				}
			}.start();
		}
	}
	
	/**
	 * 按钮快速点击
	 * @return true 快速点击
	 */
	public static boolean filter() {
		// Returns true when called within INTERVAL of the previous call. For example, calls at
		// t=5000 and t=5600 give 600 ≤ 1000, so true; a call at t=7000 gives 1400 > 1000, so
		// false. lastClickTime is updated on every call, fast ones included, so taps every 800 ms
		// keep returning true.
		boolean flag = false;
		long current = System.currentTimeMillis();
		long currentClickTime = current;
		if (currentClickTime - lastClickTime > INTERVAL) {
			flag = false;
			Logger.i(TAG, "00false000false000000000000000");
		}else {
			flag = true;
			Logger.i(TAG, "0true000000true00000000000000");
		}
		lastClickTime = currentClickTime;
		return flag;
	}
	
	/**
	 * Shows the waiting layout right away and delays START_CLEAN by INTERVAL, so the layout can be
	 * drawn before startClean does its main-thread database deletions.
	 */
	public void showWaitingDialog(Context context) {
		clean_data_wait_ll.setVisibility(View.VISIBLE); 
		Message msg = Message.obtain();
		msg.what = START_CLEAN;
		startCleanHandler.sendMessageDelayed(msg, INTERVAL);
	}
}
