/*
 * Shows one file's name, size and type icon, plus one action button whose state comes from the
 * local file on disk and from the static socket and progress-view maps in BreakPointFileLoader,
 * keyed by uuid. onCreate reads the intent extras and wires listeners, and onStart recomputes the
 * icon and button state each time the screen becomes visible. The field tvDownloadState carries
 * the button state between these methods. The download listener either opens a complete file
 * through ACTION_VIEW or starts a resumable load whose callbacks drive the progress view. The
 * activity's own onClick closes the screen, cancels a running transfer or opens the file manager.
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

import com.zendetro.db.dao.FileSaveDao;
import com.zendetro.packet.utils.BreakPointFileLoader;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.BitmapUtil;
import com.zendetro.utils.FileUtilsNew;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MyFileLoadProgress;

import java.io.File;
import java.io.IOException;

public class FileInfoNoticActivity extends Activity implements OnClickListener {
	private final String TAG = "FileInfoActivity";
	private ImageView iv_logo, iv_cancel;
	private TextView tv_name, tv_size, tv_download, tv_cancel, tv_filemanager;
	private MyFileLoadProgress mypd;

	/**
	 * fileLength is the expected size in bytes as a decimal string; a download counts as complete
	 * only when file.length() equals it. lastname holds the lowercased extension.
	 */
	private String name, fileLength, path, lastname;
	private String Md5;
	private File file;
	private ProgressBar pb;
	private DownloadClickListener listener;
	private FileSaveDao mFileSaveDao;
	/**
	 * Holds the button's state label; the download listener ignores taps while it equals the
	 * downloading label. Most state changes swap only the background drawable, so the view's text
	 * can't be used for this check.
	 */
	private String tvDownloadState = "";
	/**
	 * Key into BreakPointFileLoader.fileSocketMap and fileMap, shared with whatever transfer is
	 * running for this file.
	 */
	private String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager_download_view);
		mFileSaveDao = new FileSaveDao(getApplicationContext());
		iv_cancel = (ImageView) this.findViewById(R.id.iv_cancel);
		tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
		name = getIntent().getStringExtra("name");
		uuid = getIntent().getStringExtra("uuid");
		fileLength = getIntent().getStringExtra("size");
		// The uuid extra must be present or contains throws. Everything from the first marker
		// onward is dropped, e.g. "abczslswfzl9" becomes "abc".
		if(uuid.contains("zslswfzl")){
			uuid = uuid.split("zslswfzl")[0];
		}
		Md5 = getIntent().getStringExtra("md5");
		path = getIntent().getStringExtra("path");
		// file stays null when the path extra is empty or missing.
		if (!TextUtils.isEmpty(path)) {
			file = new File(path.substring(7));
		}
		iv_logo = (ImageView) this.findViewById(R.id.logo);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_size = (TextView) this.findViewById(R.id.tv_size);
		tv_download = (TextView) this.findViewById(R.id.tv_download);
		tv_filemanager = (TextView) this.findViewById(R.id.tv_filemanager);
		mypd = (MyFileLoadProgress) this.findViewById(R.id.mypd);
		// Text after the last dot, lowercased: "Report.PDF" gives "pdf". With no dot, lastIndexOf
		// returns -1 and the whole name is used.
		lastname = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		// Drops everything up to and including the first underscore: "12_a_b.txt" shows as
		// "a_b.txt". A name with no underscore is shown unchanged.
		String fileName = name.substring(name.indexOf("_") + 1);
		tv_name.setText(fileName + "");
		// parseLong throws if the size extra is null or not numeric.
		tv_size.setText(FileUtilsNew.formatFileSize(Long.parseLong(fileLength)));
		listener = new DownloadClickListener();
		tv_download.setOnClickListener(listener);
		tv_filemanager.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);


		iv_logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastname = lastname.toLowerCase();
				// Only a complete local image opens the viewer. This test compares strings, so a
				// size extra like "0123" never matches here even when the byte count is right.
				if ((lastname.equals("jpg") || lastname.equals("jpeg")
						|| lastname.equals("png") || lastname.equals("bmp") || lastname
						.equals("gif")) && file.exists()&&(file.length()+"").equals(fileLength)) {
					Intent intent = new Intent(FileInfoNoticActivity.this, SpaceImageDetailActivity.class);
					int[] location = new int[2];
					iv_logo.getLocationOnScreen(location);
					// Passes the logo's on-screen position and size with the image URL;
					// overridePendingTransition(0, 0) turns off the default window animation.
					intent.putExtra("url", "file://"+file.getAbsolutePath());
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);

					intent.putExtra("width", iv_logo.getWidth());
					intent.putExtra("height", iv_logo.getHeight());
					FileInfoNoticActivity.this.startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (TextUtils.isEmpty(lastname)) {
			iv_logo.setImageResource(R.drawable.file_else_xhdpi);
		} else if (lastname.equals("txt") || lastname.contains("doc")
				|| lastname.contains("xls") || lastname.contains("ppt")
				|| lastname.contains("pdf")) {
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
		/**
		 * 下载状态显示
		 * */
		Logger.e(
				TAG,
				file.getAbsolutePath() + "----file.length():" + file.length()
						+ "Long.parseLong(fileLength):"
						+ Long.parseLong(fileLength) + "fileLength:"
						+ fileLength);
		// Three states: the file is complete, so offer to open it; no open socket exists for uuid,
		// so offer resume if a partial file exists or a fresh download if not; or a socket is
		// still open, so show downloading.
		if (file.exists()
				&& !TextUtils.isEmpty(fileLength)
				&& file.length() == Long.parseLong(fileLength)) {
			tv_download.setBackgroundResource(R.drawable.openfilebtn_def_xhdpi);
			tvDownloadState = "打开文件";
			tv_download.setClickable(true);
			mypd.setVisibility(View.INVISIBLE);
			tv_download.setTextColor(Color.BLUE);
		} else {
			if (BreakPointFileLoader.fileSocketMap.get(uuid) == null
					|| BreakPointFileLoader.fileSocketMap.get(uuid).isClosed()) {
				if (file.exists()) {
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

			} else {
				tv_download
						.setBackgroundResource(R.drawable.downloadingbtn_xhdpi);
				tvDownloadState = "下载中";
				mypd.setVisibility(View.VISIBLE);
				// Registers this instance's progress view under uuid, so progress callbacks from a
				// transfer started earlier now update this screen.
				BreakPointFileLoader.fileMap.put(uuid, mypd);
				iv_cancel.setVisibility(View.VISIBLE);

			}
		}

	}

	/**
	 * Acts only when the state is not downloading: it opens a complete file or starts or resumes
	 * the transfer.
	 */
	class DownloadClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.e(TAG,
					"tv_download.getText().toString()"
							+ tv_download.getText().toString());
			Logger.e(TAG,
					"tv_downloadfile.length():" + file.length() + "fileLength:"
							+ fileLength);
			if (!tvDownloadState.equals("下载中")) {
				if (file.exists()
						&& !TextUtils.isEmpty(fileLength)
						&& file.length() == Long.parseLong(fileLength)) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					lastname = lastname.toLowerCase();
					if ((lastname.equals("jpg") || lastname.equals("jpeg")
							|| lastname.equals("png") || lastname
								.equals("bmp") || lastname.equals("gif"))) {
						intent.setDataAndType(Uri.fromFile(file), "image/*");
						startActivity(intent);
					} else {
						// These are separate ifs, so when more than one matches, the last
						// setDataAndType call replaces the earlier type.
						if (lastname.equals("txt") || lastname.contains("doc")
								|| lastname.contains("xls") || lastname.contains("ppt")
								|| lastname.contains("pdf")) {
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
							intent.setDataAndType(Uri.fromFile(file), "*/*");
						}
						if (FileUtils.isIntentAvailable(getApplicationContext(),
								intent)) {
							startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(),
									"没有找到适合打开这个软件的程序",
									Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					// The UI switches to downloading before loadFile is called, so a second tap
					// during the transfer is ignored through tvDownloadState.
					Logger.e(TAG, "文件不存在，下载");
					mypd.setVisibility(View.VISIBLE);
					iv_cancel.setVisibility(View.VISIBLE);
					tv_download
							.setBackgroundResource(R.drawable.downloadingbtn_xhdpi);
					tvDownloadState = "下载中";
					tv_download.setTextColor(Color.GRAY);
					Logger.e(TAG, "uuid:" + uuid);

					Logger.e(TAG, "path:" + (FileUtils.FILES_PATH+ name));

				
					// Uses the same seven-character-stripped path as file, so the loader writes to
					// the file that onStart and this listener check.
					BreakPointFileLoader.getFileLoad().loadFile(Md5,uuid, path.substring(7),
							new BreakPointFileLoader.ImageCallback() {

								@Override
								public void onstart() {
									// Records the md5 and the original path in the database when
									// the transfer begins, then registers mypd under uuid so
									// progress updates can find it.
									mFileSaveDao
											.insertorUpdate(Md5, path);
									BreakPointFileLoader.fileMap.put(uuid,
											mypd);
									if (BreakPointFileLoader.fileMap.get(uuid) != null) {
										((MyFileLoadProgress) BreakPointFileLoader.fileMap.get(uuid))
												.startImageview();
									}
								}

								@Override
								public void onLoaded(File drawable) {
									// Restores the open-file state and re-enables the file-manager
									// link. For images it replaces the type icon with a thumbnail
									// of the finished file.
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
											|| lastname
													.equals("bmp")
											|| lastname.equals("gif")) {
										Bitmap bitmap = BitmapUtil
												.getImageThumbnail(file
														.getAbsolutePath(), 500,
														500);
										try {
											iv_logo.setImageBitmap(bitmap);
											Logger.e(TAG,
													"setImageBitmap");
										} catch (Exception e) {
											Logger.e(TAG,
													"setImageBitmap111");
										}
									}
								}

								@Override
								public void onError(int error) {
									// Returns the button to the resume state and stops the
									// progress animation. Codes 1 and 3 show different numbered
									// failure messages, code 2 shows a disconnect message, and any
									// other code shows no toast.
									Logger.e(TAG, "文件下载失败咯，回到调用者·");
									tv_download
											.setBackgroundResource(R.drawable.goondownloadbtn_def_xhdpi);
									tvDownloadState = "继续下载";
									tv_download.setTextColor(Color.BLUE);
									iv_cancel.setVisibility(View.INVISIBLE);
									mypd.stopImageview();
									switch (error) {
									case 1:

										Toast.makeText(
												getApplicationContext(),
												"下载失败，错误原因8001",
												Toast.LENGTH_LONG).show();
										break;
									case 2:
										Toast.makeText(
												getApplicationContext(),
												"下载断开",
												Toast.LENGTH_LONG).show();
										break;
									case 3:
										Toast.makeText(
												getApplicationContext(),
												"下载失败，错误原因8002",
												Toast.LENGTH_LONG).show();
										break;
									}
								}

								@Override
								public void onChangeSc(int busyimagesindex,
										long length) {
									// The view is looked up through fileMap rather than mypd, so
									// the instance that registered last for uuid gets updates.
									// Percent is received over total, truncated: 512 of 2048 gives
									// 25. A total of 0 gives Infinity or NaN, which casts to
									// Integer.MAX_VALUE or 0.
									if (BreakPointFileLoader.fileMap
											.get(uuid) != null) {
										((MyFileLoadProgress) BreakPointFileLoader.fileMap.get(uuid))
												.setProgress(
														(int) ((((double) busyimagesindex / (1.0 * (double) length)))*100));
									}
								}

								@Override
								public void onInit(int total) {
								}
							});

				}

			}

		}

	}

	@Override
	public void onClick(View v) {

		// tv_cancel closes the screen; iv_cancel stops a running transfer; tv_filemanager opens
		// the file manager.
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.iv_cancel:
			// Closing the uuid's socket is what stops the transfer. With no open socket, only the
			// cancel icon and the animation are cleared below.
			if (BreakPointFileLoader.fileSocketMap.get(uuid) != null
					&& !BreakPointFileLoader.fileSocketMap.get(uuid).isClosed()) {
				try {
					if (BreakPointFileLoader.fileMap.get(uuid) != null) {
						((MyFileLoadProgress) BreakPointFileLoader.fileMap.get(uuid)).stopImageview();
					}
					BreakPointFileLoader.fileSocketMap.get(uuid).close();
					// The only place that sets the button's text rather than its background. If
					// close throws, tvDownloadState stays at downloading, so the button keeps
					// ignoring taps.
					tv_download.setText("继续下载");
					tvDownloadState = "继续下载";
					tv_download.setTextColor(Color.BLUE);
					iv_cancel.setVisibility(View.INVISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs whether or not a socket was closed, so the cancel icon and the animation are
			// always cleared.
			iv_cancel.setVisibility(View.INVISIBLE);
			mypd.stopImageview();
			break;
		case R.id.tv_filemanager: {
			Intent intent = new Intent(this, FileManagerActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}

	}

}
