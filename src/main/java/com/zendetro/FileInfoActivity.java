/*
 * Shows one file's details from intent extras, picks an icon by file extension and drives a single
 * button that downloads, resumes or opens the file. onCreate reads the extras and resolves the
 * local File. onStart picks the icon and one of four button states by comparing the local file
 * length with the expected size and by looking for an open socket under the uuid in
 * BreakPointFileLoader.fileSocketMap. DownloadClickListener branches on tvDownloadState and either
 * ignores the click, opens the complete file through a VIEW intent, or starts a breakpoint
 * download. That download's callbacks update the progress view registered under the uuid in
 * BreakPointFileLoader.fileMap.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.packet.utils.BreakPointFileLoader;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.BitmapUtil;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MyFileLoadProgress;

import java.io.File;
import java.io.IOException;

public class FileInfoActivity extends Activity implements OnClickListener {
	private TextView tv_name;
	private TextView tv_size;
	private ImageView iv_logo;
	private TextView tv_download;
	/**
	 * Lowercased text after the last dot; with no dot, lastIndexOf gives -1 and the whole name is
	 * used, so "report" yields "report".
	 */
	private String lastname;
	private TextView tv_filemanager;
	private TextView tv_cancel;
	private String name;
	/**
	 * Local copy of the file, built from FILES_PATH plus name unless a path extra replaces it.
	 */
	private File file;
	private MyFileLoadProgress mypd;
	private ProgressBar pb;
	private ImageView iv_cancel;
	private String uuid;
	private String length;
	private String Md5;
	/**
	 * Expected byte count as a decimal string, compared with file.length() to decide whether the
	 * local copy is complete.
	 */
	private String fileLength;
	private String path;
	private final String TAG = "FileInfoActivity";
	private DownloadClickListener listener;
	/**
	 * Current button state label; the click handler branches on this field, not on the TextView
	 * text.
	 */
	private String tvDownloadState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager_download_view);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		name = getIntent().getStringExtra("name");
		length = getIntent().getStringExtra("length");
		uuid = getIntent().getStringExtra("uuid");
		fileLength = getIntent().getStringExtra("size");
		// Keeps only the text before the first marker, so "abczslswfzlxyz" becomes "abc".
		if (uuid.contains("zslswfzl")) {
			uuid = uuid.split("zslswfzl")[0];
		}

		Md5 = getIntent().getStringExtra("md5");
		path = getIntent().getStringExtra("path");
		file = new File(FileUtils.FILES_PATH + name);
		iv_logo = (ImageView) findViewById(R.id.logo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_size = (TextView) findViewById(R.id.tv_size);

		tv_download = (TextView) findViewById(R.id.tv_download);
		tv_filemanager = (TextView) findViewById(R.id.tv_filemanager);
		mypd = (MyFileLoadProgress) findViewById(R.id.mypd);
		// For example "a_photo.JPG" gives "jpg".
		lastname = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		// Drops everything up to the first underscore, so "123_report.pdf" displays as
		// "report.pdf"; with no underscore indexOf gives -1 and the full name is kept.
		String fileName = name.substring(name.indexOf("_") + 1);
		tv_name.setText(fileName + "");
		tv_size.setText(length);
		listener = new DownloadClickListener();
		tv_download.setOnClickListener(listener);
		tv_filemanager.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		// When a path is given, it replaces the FILES_PATH location, so the later existence and
		// length checks look at that file instead.
		if (!TextUtils.isEmpty(path)) {
			// strip the "file://" prefix
			file = new File(path.substring(7));
		}

		// Tapping the logo opens the full-screen viewer only for image extensions whose file
		// exists locally; other taps do nothing.
		iv_logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastname = lastname.toLowerCase();
				if ((lastname.equals("jpg") || lastname.equals("jpeg")
						|| lastname.equals("png") || lastname.equals("bmp") || lastname
							.equals("gif")) && file.exists()) {
					Intent intent = new Intent(FileInfoActivity.this,
							SpaceImageDetailActivity.class);
					// The logo's on-screen position and size go along with the file URL, and
					// overridePendingTransition(0, 0) suppresses the default activity animation.
					int[] location = new int[2];
					iv_logo.getLocationOnScreen(location);
					intent.putExtra("url", "file://" + file.getAbsolutePath());
					intent.putExtra("locationX", location[0]);// 必须
					intent.putExtra("locationY", location[1]);// 必须
					intent.putExtra("width", iv_logo.getWidth());// 必须
					intent.putExtra("height", iv_logo.getHeight());// 必须
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Running this in onStart re-evaluates the icon and button state each time the activity comes
	 * back to the foreground.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Document types match with contains, so "docx", "xlsx" and "pptx" get the same icons as
		// "doc", "xls" and "ppt"; each check is a separate if, so a later match overwrites an
		// earlier one.
		if ((TextUtils.isEmpty(lastname))) {
			iv_logo.setImageResource(R.drawable.file_else_xhdpi);
		} else if (lastname.equals("txt") || lastname.contains("doc")
				|| lastname.contains("xls") || lastname.contains("ppt")
				|| lastname.contains("pdf")) {// 区分文件的类型
			if (lastname.equals("txt")) {
				iv_logo.setImageResource(R.drawable.file_txt_xhdp);
			}
			if (lastname.contains("doc")) {
				iv_logo.setImageResource(R.drawable.file_word_xhdp);
			}

			if (lastname.contains("xls")) {

				iv_logo.setImageResource(R.drawable.file_excel_xhdp);
			}

			if (lastname.contains("ppt")) {

				iv_logo.setImageResource(R.drawable.file_ppt_xhdp);
			}

			if (lastname.contains("pdf")) {

				iv_logo.setImageResource(R.drawable.file_pdf_xhdp);
			}

		} else if (lastname.equals("jpg") || lastname.equals("jpeg")
				|| lastname.equals("png") || lastname.equals("bmp")
				|| lastname.equals("gif")) {
			// The thumbnail is decoded through BitmapUtil with a 500 by 500 bound; a missing image
			// file shows the placeholder instead.
			if (file.exists()) {
				Bitmap bitmap = BitmapUtil.getImageThumbnail(
						file.getAbsolutePath(), 500, 500);
				iv_logo.setImageBitmap(bitmap);
			} else {
				iv_logo.setImageResource(R.drawable.no_photo);
			}
		} else if (lastname.equals("mp4") || lastname.equals("mp3")
				|| lastname.equals("wma") || lastname.equals("wmv")
				|| lastname.equals("mkv") || lastname.equals("rmvb")
				|| lastname.equals("wav") || lastname.equals("avi")) {
			iv_logo.setImageResource(R.drawable.video);
		} else if (lastname.equals("apk")) {
			iv_logo.setImageResource(R.drawable.android);
		} else {
			iv_logo.setImageResource(R.drawable.file_else_xhdpi);
		}

		// fileLength is parsed only when non-empty, so an empty size extra is logged as-is rather
		// than passed to parseLong.
		Logger.e(TAG,file.getAbsolutePath()+"----file.length():"+file.length()+"Long.parseLong(fileLength):"+
				(TextUtils.isEmpty(fileLength) ? fileLength : Long.parseLong(fileLength))+
				"fileLength:"+fileLength);
		// Complete only when the file exists and its length equals fileLength: a 2048-byte file
		// with "2048" shows the open state, while 1024 bytes falls through to the later branches;
		// 4 is View.INVISIBLE.
		if (file.exists()&&!TextUtils.isEmpty(fileLength)&& file.length() == Long.parseLong(fileLength)) {
			tv_download.setBackgroundResource(R.drawable.openfilebtn_def_xhdpi);
			tvDownloadState = "打开文件";
			tv_download.setClickable(true);
			mypd.setVisibility(4);
			tv_download.setTextColor(Color.BLUE);
		} else if (null != BreakPointFileLoader.fileSocketMap.get(uuid)
				&& !BreakPointFileLoader.fileSocketMap.get(uuid).isClosed()) {
			tv_download
					.setBackgroundResource(R.drawable.downloadingbtn_xhdpi);
			tvDownloadState = "下载中";
			mypd.setVisibility(View.VISIBLE);
			BreakPointFileLoader.fileMap.put(uuid, mypd);
			iv_cancel.setVisibility(View.VISIBLE);
		} else if (file.exists()) {
			tv_download
					.setBackgroundResource(R.drawable.goondownloadbtn_def_xhdpi);
			tvDownloadState = "继续下载";
			tv_download.setTextColor(Color.BLUE);
		} else {
			tv_download
					.setBackgroundResource(R.drawable.filedownloadbtn_def_xhdpi);
			tvDownloadState = "下载文件";
			tv_download.setTextColor(Color.BLUE);
		}

	}

	class DownloadClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			Logger.e(TAG,
					"tv_download.getText().toString()"
							+ tv_download.getText().toString());
			Logger.e(TAG, "tv_downloadfile.length():" + file.length()
					+ "fileLength:" + fileLength);

			// Clicks are ignored while a download is running, so a second transfer is not started
			// for the same uuid.
			if (tvDownloadState.equals("下载中")) {
				// already downloading, ignore the click
			} else if (file.exists()&&!TextUtils.isEmpty(fileLength)&& file.length() == Long.parseLong(fileLength)) {
				Intent intent = new Intent("android.intent.action.VIEW");
				lastname = lastname.toLowerCase();
				if (lastname.equals("jpg") || lastname.equals("jpeg")
						|| lastname.equals("png") || lastname.equals("bmp")
						|| lastname.equals("gif")) {
					// Images are started directly, without the availability check that the other
					// types go through below.
					intent.setDataAndType(Uri.fromFile(file), "image/*");
					startActivity(intent);
				} else {
					if (lastname.equals("txt") || lastname.contains("doc")
							|| lastname.contains("xls") || lastname.contains("ppt")
							|| lastname.contains("pdf")) {// 区分文件的类型
						if (lastname.equals("txt")) {
							intent.setDataAndType(Uri.fromFile(file), "text/*");
						}
						if (lastname.contains("doc")) {
							intent.setDataAndType(Uri.fromFile(file),
									"application/msword");
						}

						if (lastname.contains("xls")) {
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.ms-excel");
						}

						if (lastname.contains("ppt")) {
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.ms-powerpoint");
						}

						if (lastname.contains("pdf")) {
							intent.setDataAndType(Uri.fromFile(file),
									"application/pdf");
						}
					} else if (lastname.equals("mp4") || lastname.equals("mp3")
							|| lastname.equals("wma") || lastname.equals("wmv")
							|| lastname.equals("mkv") || lastname.equals("rmvb")
							|| lastname.equals("wav") || lastname.equals("avi")) {
						intent.setDataAndType(Uri.fromFile(file), "video/*");
					} else if (lastname.equals("apk")) {
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
					} else {
						// Unknown extensions fall back to the wildcard MIME type and let the
						// system offer any handler.
						intent.setDataAndType(Uri.fromFile(file), "*/*");
					}

					if (FileUtils.isIntentAvailable(getApplicationContext(),
							intent)) {
						startActivity(intent);

					} else {
						Toast.makeText(getApplicationContext(),
								"没有找到适合打开这个软件的程序", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				Logger.e(TAG, "文件不存在，下载");

				// The destination path is built from the name extra, so it is resolved canonically
				// first and the download is refused when it lands outside FILES_PATH.
				if (!isInFilesFolder(FileUtils.FILES_PATH + name)) {
					Logger.e(TAG, "path outside files folder:" + FileUtils.FILES_PATH + name);
					Toast.makeText(getApplicationContext(),
							"下载失败", Toast.LENGTH_LONG).show();
					return;
				}

				// The UI switches to the downloading state before the loader starts, so another
				// click in the meantime is ignored by the state check.
				mypd.setVisibility(View.VISIBLE);
				iv_cancel.setVisibility(View.VISIBLE);
				tv_download.setBackgroundResource(R.drawable.downloadingbtn_xhdpi);
				tvDownloadState = "下载中";
				tv_download.setTextColor(Color.GRAY);
				Logger.e(TAG, "uuid:" + uuid);
				Logger.e(TAG, "path:" + FileUtils.FILES_PATH + name);
				// Starts the transfer with the MD5, uuid and destination path; the callbacks below
				// update this activity's views.
				BreakPointFileLoader.getFileLoad().loadDrawable(Md5, uuid,
						FileUtils.FILES_PATH + name,
						new BreakPointFileLoader.ImageCallback() {

							@Override
							public void onstart() {
								// Registers the progress view under the uuid so onChangeSc and the
								// cancel handler can find it.
								BreakPointFileLoader.fileMap.put(uuid, mypd);
								if (BreakPointFileLoader.fileMap.get(uuid) != null) {
									((MyFileLoadProgress) BreakPointFileLoader.fileMap
											.get(uuid)).startImageview();
								}
							}

							@Override
							public void onLoaded(File drawable) {
								// On completion the button switches to the open state and the file
								// manager link is enabled.
								mypd.setVisibility(View.INVISIBLE);

								iv_cancel.setVisibility(View.INVISIBLE);
								mypd.setProgress(100);
								tv_download
										.setBackgroundResource(R.drawable.openfilebtn_def_xhdpi);
								tvDownloadState = "打开文件";
								tv_download.setClickable(true);
								tv_download.setTextColor(Color.BLUE);
								tv_filemanager.setClickable(true);
								tv_filemanager.setTextColor(Color.BLUE);
								if (lastname.equals("jpg")

								|| lastname.equals("jpeg")
										|| lastname.equals("png")
										|| lastname.equals("bmp")
										|| lastname.equals("gif")
										) {// 当是图片文件时，设置预览
									// For images, the logo is refreshed with a thumbnail of the
									// freshly downloaded file.
									Bitmap bitmap = BitmapUtil
											.getImageThumbnail(file
													.getAbsolutePath(), 500, 500);
									try{
										iv_logo.setImageBitmap(bitmap);
										Logger.e(TAG,"setImageBitmap");
									}catch(Exception e){
										Logger.e(TAG,"setImageBitmap111");
									
									}
									
									
								}
							}

							@Override
							public void onError(int e) {
								Logger.e(TAG, "文件下载失败咯，回到调用者·");
								tv_download
										.setBackgroundResource(R.drawable.goondownloadbtn_def_xhdpi);
								tvDownloadState = "继续下载";
								tv_download.setTextColor(Color.BLUE);
								iv_cancel.setVisibility(View.INVISIBLE);
								mypd.stopImageview();

								switch (e) {
								case 1:
									Toast.makeText(getApplicationContext(),
											"下载失败，错误原因8001", Toast.LENGTH_LONG)
											.show();
									break;
								case 2:
									Toast.makeText(getApplicationContext(),
											"下载断开", Toast.LENGTH_LONG).show();
									break;

								case 3:
									Toast.makeText(getApplicationContext(),
											"下载失败，错误原因8002", Toast.LENGTH_LONG)
											.show();
									break;

								default:
									break;
								}

							}

							@Override
							public void onChangeSc(int pos, long max) {

								if (null != BreakPointFileLoader.fileMap
										.get(uuid)) {

									((MyFileLoadProgress) BreakPointFileLoader.fileMap
											.get(uuid))
											.setProgress((int) (pos
													/ (max * 1.0) * 100));
								}

							}

							@Override
							public void onInit(int length) {
							}
						});

			}

		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so a name like "../x" resolves outside the
	 * base and returns false. The separator is appended so a sibling folder such as "files2" does
	 * not pass as inside "files". Any IOException while resolving also returns false.
	 */
	private boolean isInFilesFolder(String target) {
		try {
			String base = new File(FileUtils.FILES_PATH).getCanonicalPath();
			String dest = new File(target).getCanonicalPath();
			return dest.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Handles closing the screen, cancelling a running transfer and opening the file manager.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.iv_cancel:
			// Closing the socket only happens when one is open under the uuid; afterwards the
			// button shows the resume state, because the partial file remains.
			if (null != BreakPointFileLoader.fileSocketMap.get(uuid)
					&& !BreakPointFileLoader.fileSocketMap.get(uuid).isClosed()) {
				try {
					if (null != BreakPointFileLoader.fileMap.get(uuid)) {
						((MyFileLoadProgress) BreakPointFileLoader.fileMap
								.get(uuid)).stopImageview();
					}
					BreakPointFileLoader.fileSocketMap.get(uuid).close();
					tv_download
							.setBackgroundResource(R.drawable.goondownloadbtn_def_xhdpi);
					tvDownloadState = "继续下载";
					tv_download.setTextColor(Color.BLUE);
					iv_cancel.setVisibility(View.INVISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The cancel icon is hidden and the progress animation stopped even when no socket was
			// open.
			iv_cancel.setVisibility(View.INVISIBLE);
			mypd.stopImageview();
			break;
		// Opens the file manager screen without closing this one.
		case R.id.tv_filemanager:
			Intent intent = new Intent(FileInfoActivity.this,
					FileManagerActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}

	}

}
