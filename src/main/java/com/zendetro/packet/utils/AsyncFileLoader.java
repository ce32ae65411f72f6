/*
 * Downloads files from the server over raw sockets on a thread pool and hands the local File to a
 * callback on the main thread. loadDrawable first checks a soft-reference cache keyed by the
 * remote path, and on a miss it queues a LoadImageScoket job. The job sends a packed download
 * request and reads a fixed header: length, command id, file size, 16 skipped bytes and a state
 * byte. It then streams the body into the target file until the declared size is reached. The
 * cache and the set of open sockets are shared with the jobs and guarded by the loader's monitor,
 * so shutdown can close every live socket.
 */
package com.zendetro.packet.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import com.zendetro.utils.Logger;
import com.zendetro.utils.Server;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncFileLoader {
	private static final String TAG = "AsyncFileLoader";
	private static final String PATH = "/sdcard/PTM/Record/";
	/**
	 * Static, so it holds the socket most recently opened by any job of any loader; isClosed and
	 * shutdown read it.
	 */
	private static Socket socket = null;

	private ThreadPoolExecutor mPoolExecutor;
	/**
	 * Soft references let the garbage collector drop entries under memory pressure, and a cleared
	 * entry simply causes a fresh download.
	 */
	private HashMap<String, SoftReference<File>> imageCache = new HashMap<String, SoftReference<File>>();
	private final HashSet<Socket> openSockets = new HashSet<Socket>();
	private Handler mMainThreadHandler;

	public AsyncFileLoader() {
		this(5, 20);
	}

	public AsyncFileLoader(int maxPoolSize, int queueSize) {
		// This gives 2 core threads, up to maxPoolSize threads and a 3 second keep-alive. With the
		// defaults, once 5 threads are busy and 20 jobs wait, the oldest waiting job is dropped
		// and its callback never fires.
		this(2, maxPoolSize, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
				queueSize), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public AsyncFileLoader(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue,
			RejectedExecutionHandler rejectedExecutionHandler) {
		mPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
				keepAliveTime, unit, workQueue, rejectedExecutionHandler);

		// Callbacks are posted through this handler so they run on the main thread.
		mMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 
	 * @param imageUrl
	 *            ftp的文件的地址
	 * @param filename
	 *            下载完成后的文件名
	 */
	public void loadDrawable(final String imageUrl, final String filename,
			final ImageCallback imageCallback, ProgressBar progressBar) {
		SoftReference<File> softReference;
		synchronized (this) {
			// Only the lookup is locked, so two concurrent calls for the same path can both miss
			// and both download.
			softReference = imageCache.get(imageUrl);
		}
		if (softReference != null) {
			File drawable = softReference.get();
			if (drawable != null) {
				Log.d(TAG, "load image from cache url:" + imageUrl);
				imageCallback.onLoaded(drawable);
				return;
			}
		}
		LoadImageScoket job = new LoadImageScoket(imageUrl, filename, this,
				mMainThreadHandler, imageCallback, progressBar);
		mPoolExecutor.execute(job);
	}

	/**
	 * shutdownNow interrupts the workers, and closing each tracked socket makes any blocked read
	 * throw, so running jobs end through onError.
	 */
	public void shutdown() {
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mPoolExecutor.shutdownNow();
		synchronized (this) {
			for (Socket s : openSockets) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			openSockets.clear();
			imageCache.clear();
		}
	}

	public boolean isClosed() {

		// Reports closed when no socket has been opened yet.
		return socket != null ? socket.isClosed() : true;
	}

	public boolean isShutdown() {
		// This turns true only after every worker has exited, which can be later than the shutdown
		// call.
		return mPoolExecutor.isTerminated();
	}

	private synchronized void cache(String url, File drawable) {
		imageCache.put(url, new SoftReference<File>(drawable));
	}

	private synchronized void remove(String url) {
		imageCache.remove(url);
	}

	private synchronized void track(Socket s, boolean open) {
		if (open) {
			openSockets.add(s);
		} else {
			openSockets.remove(s);
		}
	}

	static final class LoadImageScoket implements Runnable {
		private Handler mHandler;
		private AsyncFileLoader mLoader;
		private String mPath;

		private String filename;

		private ProgressBar pb;

		public LoadImageScoket(String imgPath, String filename,
				AsyncFileLoader loader, Handler mHandler,
				ImageCallback imageCallback, ProgressBar progressBar) {
			Log.d(TAG, "开始异步加载一个文件" + imgPath);
			this.mHandler = mHandler;
			mPath = imgPath;
			mLoader = loader;
			mCallback = imageCallback;
			this.filename = filename;
			this.pb = progressBar;
		}

		ImageCallback mCallback;

		@Override
		public void run() {
			DataOutputStream fileOut = null;
			DataInputStream dis = null;
			Socket socket = null;
			try {
				Log.i(TAG, "服务器端接受的文件:");
				socket = new Socket(Server.IP, Server.UPLOAD_PORT);
				AsyncFileLoader.socket = socket;
				mLoader.track(socket, true);
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

				File file = new File(filename).getParentFile();
				if (!file.exists()) {
					file.mkdir();
				}
				// 转化成字节
				byte[] msg = FtpPacketUtils.packMsg(FtpPacketUtils
						.FtpDownReq("00000000000000000000000000000000", mPath));
				// 将下载请求发送到服务器端
				dos.write(msg);

				dis = new DataInputStream(socket.getInputStream());
				// DataInputStream reads each int as four big-endian bytes.
				int len = dis.readInt();
				Log.i(TAG, "服务器端接受的文件长度" + len);
				int commid = dis.readInt();
				if (commid == 1) {
					Log.i(TAG, "FTP下载返回包接受了");
				}
				int size;
				int filesize = dis.readInt();
				for (int i = 0; i < 16; i++) {
					dis.readByte();
					Log.i(TAG, i + "服务器端下载长度" + filesize);
				}

				if (pb != null)
					pb.setMax(filesize);

				byte state = dis.readByte();
				Log.i(TAG, "服务器端下载包状态" + state);

				Log.i(TAG, "服务器端下载文件名" + filename);

				File fileLoad = new File(filename);
				fileLoad.createNewFile();

				Log.i(TAG, "创建的文件" + filename);

				int len2 = 0;
				fileOut = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(fileLoad)));
				byte[] buf = new byte[2048];
				// For example, with a declared size of 5000, reads of 2048, 2048 and 904 bytes
				// bring len2 to exactly 5000 and end the loop.
				while ((size = dis.read(buf)) != -1) {
					fileOut.write(buf, 0, size);
					len2 += size;
					if (pb != null) {
						pb.setProgress(len2);
					}
					// The loop stops on the exact declared size rather than waiting for end of
					// stream. It then caches the file and posts onLoaded.
					if (len2 == filesize) {
						buf = null;
						dis.close();
						fileOut.close();
						socket.close();
						final File drawable = new File(filename);

						mLoader.cache(mPath, drawable);

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mCallback.onLoaded(drawable);
							}
						});
						break;
					}
				}
				// If the stream ends early, the partial file is deleted and the thrown exception
				// routes to onError.
				if (len2 != filesize) {
					fileOut.close();
					fileLoad.delete();
					throw new IOException("download incomplete: " + len2 + "/" + filesize);
				}

			} catch (final Exception e) {
				// Drops any cache entry for the path so a later call retries the download.
				mLoader.remove(mPath);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onError(e);
						Logger.e(TAG, "文件异步下载异常" + e.getMessage());
					}
				});
			} finally {
				try {
					// Always untracks the socket, then closes whatever is still open and ignores
					// errors from the repeated closes.
					mLoader.track(socket, false);
					Logger.e(TAG, "文件下载结束");
					if (dis != null) {
						dis.close();
					}
					if (fileOut != null) {
						fileOut.close();
					}
					if (socket != null) {
						socket.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * onLoaded and onError are delivered on the main thread through the loader's handler.
	 */
	public interface ImageCallback {
		public void onstart(File drawable);

		public void onLoaded(File drawable);

		public void onError(Exception failure);
	}
}
