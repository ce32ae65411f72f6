/*
 * Downloads a remote file over a socket on a shared thread pool, saves it under the given file
 * name and reports start-free results (loaded or error) on the main thread through ImageCallback.
 * loadDrawable first checks a static cache of soft references keyed by the remote path and
 * otherwise queues a LoadImageScoket task. The pool and cache are static, so every instance shares
 * them and each constructor call replaces both. shutdown closes the socket of the most recent
 * task, stops the pool for every instance and empties the cache.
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
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncFileLoaderNew implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ThreadPoolExecutor mPoolExecutor;

	private Handler mMainThreadHandler;
	private static HashMap<String, SoftReference<File>> imageCache;
	private static final String TAG = "AsyncFileLoader";
	private final static String PATH=  "/sdcard/PTM/Record/";
	private LoadImageScoket task;
	public interface ImageCallback {
		public void onstart(File drawable);
		public void onLoaded(File drawable);
		public void onError(Exception ex);
	}

	public AsyncFileLoaderNew() {
		// Defaults to at most 5 threads and a queue of 20 waiting downloads.
		this(5, 20);
	}

	public AsyncFileLoaderNew(int maxPoolSize, int queueSize) {
		// With 2 core threads and a 3-second keep-alive, a full queue with all threads busy drops
		// the oldest queued download, whose callback then never fires.
		this(2, maxPoolSize, 3, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(queueSize),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public AsyncFileLoaderNew(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		// Recreating the static map discards entries cached by any earlier instance.
		synchronized (AsyncFileLoaderNew.class) {
			imageCache = new HashMap<String, SoftReference<File>>();
		}
		// The previous pool is shut down gracefully, so downloads already queued there still run.
		if (mPoolExecutor != null) {
			mPoolExecutor.shutdown();
		}
		mPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
				keepAliveTime, unit, workQueue, handler);
		// Bound to the main looper so callbacks run on the UI thread.
		mMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public void loadDrawable(String imageUrl,String filename , ImageCallback imageCallback,ProgressBar pb) {
		SoftReference<File> softReference;
		synchronized (AsyncFileLoaderNew.class) {
			softReference = imageCache.get(imageUrl);
		}
		// A soft reference can be cleared under memory pressure, and a null referent falls through
		// to a fresh download.
		if (softReference != null) {
			File drawable = softReference.get();
			if (drawable != null) {
				Log.d(TAG, "load image from cache url:" + imageUrl);
				imageCallback.onLoaded(drawable);
				return;
			}
		}
		// Only the latest task is kept, so shutdown and isClosed act on that one download alone.
		task=new LoadImageScoket(imageUrl,filename,AsyncFileLoaderNew.this,mMainThreadHandler,imageCallback,pb);
		mPoolExecutor.execute(task);
	}

	public void shutdown(){
		if(task!=null){
			task.shutdown();
		}
	}
	/**
	 * Reports true when no task has started or its socket is not yet open.
	 */
	public boolean isClosed(){
		boolean isclosed=true;
		if(task!=null){
			isclosed=task.isClosed();
		}
		return isclosed;
	}
	public boolean isShutdown(){
		// True only after shutdown and once every queued task has finished.
		return mPoolExecutor.isTerminated();
	}

	static final class LoadImageScoket implements Runnable {
		private Handler mHandler;
		private String mPath;
		ImageCallback mCallback;
		private AsyncFileLoaderNew mLoader;
		private Socket socket=null;
		private ProgressBar pb;
		private String filename;

		public LoadImageScoket(String imgPath,String filename,
				AsyncFileLoaderNew loader, Handler handler, ImageCallback callback,ProgressBar pb) {
			Log.d(TAG, "开始异步加载一个文件"+imgPath);
			mHandler = handler;
			mPath = imgPath;
			mLoader = loader;
			mCallback = callback;
			this.filename=filename;
			this.pb=pb;

		}
		public boolean isClosed(){
			boolean isClosed=true;
			if(socket!=null){
				isClosed=socket.isClosed();
			}
			return isClosed;
		}
		public void shutdown(){
			if(socket!=null&&!socket.isClosed()){
				try {
					socket.close();
					socket=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The pool is static, so this stops downloads for all instances, and later execute
			// calls are silently discarded by the discard-oldest policy.
			mPoolExecutor.shutdownNow();
			synchronized (AsyncFileLoaderNew.class) {
				imageCache.clear();
			}
		}
		public void run() {
			DataInputStream inputStream=null;
			DataOutputStream outputStream=null;
			DataOutputStream dos=null;
			boolean done=false;
			try {
				Log.i(TAG, "服务器端接受的文件:");
				socket = new Socket(Server.IP, Server.UPLOAD_PORT);
				outputStream=new DataOutputStream(socket.getOutputStream());
					File f = new File(filename);
					File f0=new File(f.getParent());
					if(!f0.exists()){
						f0.mkdir();
					}
				// The download request names the remote path mPath, while the bytes are written to
				// filename.
				byte[] datasend = FtpPacketUtils.packMsg(FtpPacketUtils.FtpDownReq("00000000000000000000000000000000",mPath));
				outputStream.write(datasend);
				inputStream = new DataInputStream(socket.getInputStream());
				// Response header: total length, command id, file length, 16 skipped bytes, status byte
				int totallen=inputStream.readInt();
				Log.i(TAG, "服务器端接受的文件长度"+totallen);
				// Only a value of 1 is logged, and any other value still proceeds to read the
				// file.
				int comm=inputStream.readInt();
				if(comm==1){
					Log.i(TAG, "FTP下载返回包接受了");
				}
				int filelen=inputStream.readInt();
				for(int i=0;i<16;i++){
					inputStream.readByte();
					Log.i(TAG, i+"服务器端下载长度"+filelen);
				}
				// The bar's range matches the announced byte count, so progress is measured in
				// bytes received.
				if(pb!=null){
					pb.setMax(filelen);
				}
				byte status=inputStream.readByte();
				Log.i(TAG, "服务器端下载包状态"+status);
				Log.i(TAG, "服务器端下载文件名"+filename);
				File file = new File(filename);
				file.createNewFile();
				Log.i(TAG, "创建的文件" + filename);
				dos=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
				byte[] buf=new byte[2048];
				int off=0;
				// With filelen 5000, reads of 2048, 2048 and 904 bring off to exactly 5000 and end
				// the loop successfully.
				int len=inputStream.read(buf);
				// Completion needs the byte count to reach filelen exactly. A stream that ends
				// sooner or runs past it is reported through onError.
				while(len!=-1){
					dos.write(buf, 0, len);
					off+=len;
					if(pb!=null){
						pb.setProgress(off);
					}
					if(off==filelen){
						// Only a complete download is cached and reported as loaded
						buf=null;
						inputStream.close();
						dos.close();
						socket.close();
						final File drawable=new File(filename);
						// The cache entry is keyed by the remote path, so a later loadDrawable for
						// the same path skips the network.
						mLoader.cache(mPath, drawable);
						done=true;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mCallback.onLoaded(drawable);
								Logger.e(TAG, "socket图片下载完毕");
							}
						});
						break;
					}else{
						len=inputStream.read(buf);
					}
				}
				// If the stream ends at 4096 of 5000 bytes, this raises an error that reaches
				// onError.
				if(off!=filelen){
					throw new IOException("file length mismatch: "+off+"/"+filelen);
				}
			} catch (final Exception ex) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onError(ex);
						Logger.e(TAG, "文件异步下载异常"+ex.getMessage());
					}
				});
			}finally{
				try{
					// Any failure drops a stale cache entry for this path.
					if(!done){
						mLoader.remove(mPath);
					}
					Logger.e(TAG, "文件下载结束");
					// These closes run again after a successful download, and their errors are
					// ignored by the empty catch.
					if(inputStream!=null){
						inputStream.close();
					}
					if(dos!=null){
						dos.close();
					}
					if(socket!=null){
						socket.close();
					}
				}catch(Exception e){}

			}
		}


	}

	private void cache(String url, File drawable) {
		synchronized (AsyncFileLoaderNew.class) {
			imageCache.put(url, new SoftReference<File>(drawable));
		}
	}
	private void remove(String url) {
		synchronized (AsyncFileLoaderNew.class) {
			imageCache.remove(url);
		}
	}
}
