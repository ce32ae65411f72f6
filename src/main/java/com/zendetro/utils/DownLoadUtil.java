/*
 * Downloads a URL to a file over HttpURLConnection and reports progress either to a ProgressDialog
 * or, on the UI thread, to a DownloadButton. Both public methods wrap their target in a Progress
 * callback and pass it to the private download. That method streams the body in 4 KB chunks and
 * calls the callback after each chunk with the running total. It returns the file, or null on a
 * non-200 status or any exception. The streams are closed even when writing fails, and an opened
 * connection is disconnected in every case.
 */
package com.zendetro.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zendetro.ui.DownloadButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtil {

	private static final String TAG = "DownLoadUtil";

	/** 下载进度：已收到的字节数和总长度（未知时 -1） */
	private interface Progress {
		void onProgress(int total, int length);
	}

	/**
	 * 下载url到path，进度（KB）显示在pd上；成功返回文件，网络错误或非200返回null。须在子线程调用
	 */
	public static File download(String url, String path, final ProgressDialog pd) {
		return download(url, path, new Progress() {
			@Override
			public void onProgress(int total, int length) {
				// Both values are in KB; an unknown length of -1 gives a max of 0.
				pd.setMax(length / 1024);
				pd.setProgress(total / 1024);
			}
		});
	}

	/**
	 * 下载url到path，进度（0-100）显示在button上；成功返回文件（没有内容时为空文件），网络错误或非200返回null。须在子线程调用
	 */
	public static File download(String url, String path, final DownloadButton button, final Activity activity) {
		return download(url, path, new Progress() {
			@Override
			public void onProgress(int total, int length) {
				// With an unknown (-1) or zero length no percentage can be given, so no update is
				// sent.
				if (length > 0) {
					// 100L makes the product a long: 30,000,000 bytes times 100 is past the int
					// range, yet gives 100 here.
					final int progress = (int) (total * 100L / length);
					// The callback runs on the download thread, so the button is updated through
					// the activity's UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							button.setProgress(progress);
						}
					});
				}
			}
		});
	}

	private static File download(String url, String path, Progress progress) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect times out after 5 s, and a read with no data after 8 s, each ending in the
			// catch below.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(8000);
			// Any other status returns null before the file is opened, so nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, "下载失败:" + conn.getResponseCode());
				return null;
			}
			// -1 when the server sends no length; it is passed on to the callback as is.
			int length = conn.getContentLength();
			File file = new File(path);
			InputStream is = conn.getInputStream();
			try {
				// Creates the file or overwrites an existing one at path.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					int total = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// Called after every chunk, on the calling thread, with the total so far.
						progress.onProgress(total, length);
					}
				} finally {
					fos.close();
				}
			} finally {
				is.close();
			}
			// An empty body still yields a file of zero bytes.
			return file;
		} catch (Exception e) {
			// Bytes already written stay in the file at path when the failure comes mid-download.
			Logger.e(TAG, "下载失败:" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
