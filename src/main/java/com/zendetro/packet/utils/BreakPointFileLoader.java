/*
 * Downloads a file from a socket server into a local file, resuming from whatever length the local
 * file already has. A shared loader owns a static thread pool; loadDrawable and loadFile each wrap
 * a request in a Runnable that connects and runs three JSON request/reply exchanges (register,
 * request by md5 and offset, load by returned id). The task then appends decoded chunks until the
 * byte count reaches the announced size. Progress, completion and errors reach the caller's
 * ImageCallback through a Handler on the main looper, so callbacks run on the UI thread. A task's
 * shutdown stops the shared pool, after which getFileLoad builds a fresh loader.
 */
package com.zendetro.packet.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zendetro.packet.controller.FileConnectManager;
import com.zendetro.utils.Logger;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BreakPointFileLoader implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * LOG调试
	 */
	private static final String TAG = "BreakPointFileLoader";
	// 用于缓存下载的图片
	private static HashMap<String, SoftReference<File>> imageCache;
	/**
	 * Codes passed to onError: UNREGISTER when the register reply status is -10 or the load reply
	 * status is nonzero, LOADError for any exception, LoadStartError when the md5/offset reply
	 * status is nonzero.
	 */
	public static final int UNREGISTER=1;
	public static final int LOADError=2;
	public static final int LoadStartError=3;
	
	/**
	 * Shared instance handed out by getFileLoad; replaced whenever the pool it created has been
	 * shut down.
	 */
	private static BreakPointFileLoader FileLoad;
	
	/**
	 * Every method is invoked through the main-thread Handler. onChangeSc receives bytes on disk
	 * so far, including any resumed prefix, and the total size from the server.
	 */
	public interface ImageCallback {
		public void onstart();

		public void onChangeSc(int pos,long len);
		
		public void onLoaded(File drawable);
		
		public void onError(int errorType);

		public void onInit(int i);
	}

	// 自定义线程池
	private static ThreadPoolExecutor mPoolExecutor;
	// 子线程获取数据后，利用handler更新主线程数据
	private Handler mMainThreadHandler;

	/**
	 * Only the most recently submitted task of each kind is kept, so shutdown and isClosed see
	 * only those two.
	 */
	private LoadImageScoket task;
	private LoadFileScoket taskFile;
	
	private static final String PATH = "/sdcard/PTM/Record/";
	
	/**
	 * The null check comes first, so isShutdown is only asked of a pool that a constructor has
	 * already created.
	 */
	public static BreakPointFileLoader getFileLoad() {
		if (FileLoad == null || mPoolExecutor.isShutdown()) {
			FileLoad = new BreakPointFileLoader();
		}
		return FileLoad;
	}

	private BreakPointFileLoader() {
		// Defaults are at most 5 threads and a queue of 20 waiting requests.
		this(5, 20);
	}

	public BreakPointFileLoader(int maxPoolSize, int queueSize) {
		// With 2 core threads and a bounded queue, extra threads start only once the queue is
		// full. Example: requests 1-2 run, 3-22 wait, 23-25 start threads 3-5, and request 26
		// evicts the oldest waiting one, whose callback then never fires.
		this(2, maxPoolSize, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queueSize), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	/**
	 * Assigns the static cache and pool, so constructing any loader replaces the pool used by
	 * every instance.
	 */
	public BreakPointFileLoader(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		imageCache = new HashMap<String, SoftReference<File>>();
		mPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
		// Bound to the main looper so callbacks reach the UI thread whichever worker posts them.
		mMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * imageUrl becomes the task's key for the static maps, filename is the local destination and
	 * md5 identifies the file to the server. Returns at once; the work runs on the pool.
	 */
	public void loadDrawable(String md5,final String imageUrl, final String filename, ImageCallback imageCallback) {
			task=new LoadImageScoket(md5,imageUrl, filename, BreakPointFileLoader.this, mMainThreadHandler, imageCallback);
			mPoolExecutor.submit(task);
	}
	
	/**
	 * Same as loadDrawable, with uuid as the map key and path as the local destination.
	 */
	public void loadFile(String md5,final String uuid, final String path, ImageCallback imageCallback) {
		taskFile=new LoadFileScoket(md5,uuid, path, BreakPointFileLoader.this, mMainThreadHandler, imageCallback);
		mPoolExecutor.submit(taskFile);
	}
	
	/**
	 * 关闭线程池
	 */
	public void shutdown(){
		// The pool itself is stopped inside the task's shutdown, so if neither task was ever
		// submitted the pool keeps running.
		if(task!=null){
			task.shutdown();
		}
		if(taskFile!=null){
			taskFile.shutdown();
		}
	}
	
	/**
	 * 获取下载连接关闭状态
	 */
	public boolean isClosed(){
		// True only when neither tracked task holds an open socket; a task that has not connected
		// yet counts as closed.
		if(task!=null && !task.isClosed()){
			return false;
		}
		if(taskFile!=null){
			return taskFile.isClosed();
		}
		return true;
	}
	
	/**
	 * 获取线程池关闭状态
	 */
	public boolean isShutdown(){
		// isTerminated turns true only after shutdown and once running tasks have ended, so it can
		// still be false just after shutdown.
		return mPoolExecutor.isTerminated();
	}

	/**
	 * 将文件加入缓存
	 * @param path
	 *            缓存键
	 * @param file
	 *            缓存的文件
	 */
	private void cache(String path, File file) {
		imageCache.put(path, new SoftReference<File>(file));
	}


	/**
	 * 从显示图片缓存中移除记录
	 * @param file
	 *            原图路径
	 */
	private void remove(String file) {
		// Called from each task's finally block with the task's key.
		imageCache.remove(file);
	}

	// Socket图片异步下载
	final static class LoadImageScoket implements Runnable {
		ImageCallback mCallback;
		private Socket socket = null;
		private String md5;
		private String filename;
		/**
		 * A field so the posted progress runnables can read it; they read it when they run, so a
		 * callback may report a value newer than the chunk that posted it.
		 */
		int passedlen;
		private ProgressBar pb;
		private Handler mHandler;
		private String mPath;
		private BreakPointFileLoader mLoader;
		public LoadImageScoket(String md5,String imgPath, String filename, BreakPointFileLoader loader, Handler handler, ImageCallback imageCallback) {
			Log.d(TAG, "开始异步加载一个文件" + imgPath);
			mHandler = handler;
			mPath = imgPath;
			mLoader = loader;
			mCallback = imageCallback;
			this.filename = filename;
			this.md5 = md5;
		}
		
		public boolean isClosed(){
			boolean result=true;
			if(socket!=null){
				result=socket.isClosed();
			}
			return result;
		}
		
		/**
		 * Closing the socket makes a blocked read fail, sending run to its catch block; it also
		 * stops the shared pool and clears the shared cache for every task.
		 */
		public void shutdown(){
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
					socket=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			mPoolExecutor.shutdownNow();
			imageCache.clear();
		}

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					mCallback.onstart();
				}
			});

			DataOutputStream outPutStream;
			DataInputStream inPutStream = null;
			RandomAccessFile fileWriter = null;
			try {
				Log.i(TAG, "服务器端接受的文件:");
				
				// A new connection per task; registering it under mPath lets other code reach the
				// live socket by key.
				socket = new Socket(Server.IP, Server.UPLOAD_PORT_NEW);
				fileSocketMap.put(mPath, socket);
				outPutStream = new DataOutputStream(socket.getOutputStream());
				inPutStream = new DataInputStream(socket.getInputStream());
					// 下载服务器文件
					
					File downLoadFile = new File(filename).getParentFile();
					if (!downLoadFile.exists()) {
						downLoadFile.mkdirs();
					}
					 downLoadFile = new File(filename);
					if (!downLoadFile.exists()) {
						downLoadFile.createNewFile();
					}
					final long position = downLoadFile.length();
					// 本地注册文件服务器
					FileConnectManager.registerFileServer(outPutStream, Integer.parseInt(UserInfo.userId));
					String register = FileConnectManager.FileServerResp(inPutStream);
					JSONObject registerobj = new JSONObject(register);
					// Only -10 counts as a refusal here; any other status goes on.
					if (registerobj.getInt("status") == -10) {
						Logger.e("", "文件图片服务器拒绝注册");
						mHandler.post(new Runnable() {
							public void run() {
								mCallback.onError(UNREGISTER);
							}
						});
						return;
					} else {
						Logger.e("", "文件图片服务器允许注册");
						// The resume offset is sent as a decimal string, so the server continues
						// from the same byte the local file ends at.
						FileConnectManager.FileLoadAll(outPutStream, md5, Integer.parseInt(UserInfo.userId), position + "");
						String upload = FileConnectManager.FileServerResp(inPutStream);
						JSONObject uploadobj = new JSONObject(upload);
						// This reply must have status 0 and carries ufileid and the total filesize
						// as a string.
						if (uploadobj.getInt("status") != 0) {
							Logger.e("", "文件图片服务器拒绝上传");
							mHandler.post(new Runnable() {
								public void run() {
									mCallback.onError(LoadStartError);
								}
							});
							return;
						} else {
							String ufileid = uploadobj.getString("ufileid");
							Logger.e(TAG, "文件图片下载ufileid" + ufileid);
							final long filesize = Long.parseLong(uploadobj.getString("filesize"));
							FileConnectManager.FileLoad(outPutStream, ufileid);
							String fileLoad = FileConnectManager.FileServerResp(inPutStream);
							JSONObject fileLoadobj = new JSONObject(fileLoad);
							if (fileLoadobj.getInt("status") != 0) {
								Logger.e("", "文件图片服务器拒绝下载");
								mHandler.post(new Runnable() {
									public void run() {
										mCallback.onError(UNREGISTER);
									}
								});
								return;
							} else {
								// "rwd" writes each chunk's content through to storage, so the
								// file length stays a valid resume point if the process dies; the
								// seek appends after bytes already saved.
								fileWriter = new RandomAccessFile(downLoadFile, "rwd");
								fileWriter.seek(position);
								int len = 0;
								byte[] recvBuf = new byte[16 * 1024];
								byte[] data = new byte[16 * 1024];
								String temp = new String();

								// Offsets above Integer.MAX_VALUE wrap to negative in this cast.
								passedlen = (int) position;
								// Leaves only when passedlen reaches filesize or an exception is
								// thrown; even a file already complete reads one chunk first.
								// Example: resuming at 40960 of 100000, three 16384-byte chunks
								// reach 90112 and a 9888-byte chunk reaches 100000.
								while (len != -1) {
									byte[] baseFile = FileConnectManager.FileServerRespunGzip(inPutStream);
									 temp = new String(baseFile, "gbk");
									JSONObject baseFileobj = new JSONObject(temp);
									Logger.e(TAG, "");
									// 将读取的字节数累加到passedlen中
									byte[] bstc = baseFileobj.getString("body").getBytes();
									// Each message is gzip data holding GBK-encoded JSON whose
									// "body" is the Base64 chunk; NO_WRAP matches a body without
									// line breaks.
									data = Base64.decode(bstc, Base64.NO_WRAP);
									// 写入文件
									fileWriter.write(data, 0, data.length);
									passedlen += data.length;
									Logger.e("", "文件图片下载文件长度buf2.length" + data.length);
									// 在panel上显示进度
									
									mHandler.post(new Runnable() {
										public void run() {
											mCallback.onChangeSc(passedlen, filesize);
										}
									});
									// Streams are closed before onLoaded is posted so the callback
									// sees a finished file; the finally block closes them again.
									if (passedlen >= filesize){
										len = -1;
										inPutStream.close();
										fileWriter.close();
										socket.close();
										
										final File drawable = new File(filename);
										mHandler.post(new Runnable() {
											public void run() {
												mCallback.onLoaded(drawable);
												Logger.e(TAG, "socket图片下载完毕");
											}
										});
									}
								

								}
							}

						}

					}
				
			} catch (final Exception e) {
				mHandler.post(new Runnable() {
					public void run() {
						mCallback.onError(LOADError);
						Logger.e(TAG, "文件异步下载异常" + e.getMessage());					}
				});
			} finally {
				// Runs on every exit, including the early returns, so the key leaves both maps and
				// the cache whether the download finished, was refused or failed.
				try {
					fileSocketMap.remove(mPath);
					fileMap.remove(mPath);
					mLoader.remove(mPath);
					Logger.e(TAG, "文件下载结束");
					if (inPutStream != null) {
						inPutStream.close();
					}
					if(socket!=null){
						socket.close();
					}
					if (fileWriter != null) {
						fileWriter.close();
					}
				} catch (Exception e) {
					Logger.e(TAG, "文件下载出错了，");

				}
			}

		}

	}

	// Socket文件异步下载
	final static class LoadFileScoket implements Runnable {
		ImageCallback mCallback;
		private Socket socket = null;
		private String md5;
		private String filename;
		int passedlen;
		private ProgressBar pb;
		private Handler mHandler;
		private String mPath;
		private BreakPointFileLoader mLoader;
		public LoadFileScoket(String md5,String imgPath, String filename, BreakPointFileLoader loader, Handler handler, ImageCallback imageCallback) {
			mHandler = handler;
			mPath = imgPath;
			mLoader = loader;
			mCallback = imageCallback;
			this.filename = filename;
			this.md5 = md5;
		}
		
		public boolean isClosed(){
			boolean result=true;
			if(socket!=null){
				result=socket.isClosed();
			}
			return result;
		}
		
		/**
		 * Closes the socket to end a blocked read, then stops the shared pool and clears the
		 * shared cache.
		 */
		public void shutdown(){
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
					socket=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			mPoolExecutor.shutdownNow();
			imageCache.clear();
		}

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					mCallback.onstart();
				}
			});

			DataOutputStream outPutStream;
			DataInputStream inPutStream = null;
			RandomAccessFile fileWriter = null;
			try {
				Log.i(TAG, "服务器端接受的文件:");
				
				// Registered under mPath for the transfer's lifetime and removed in finally.
				socket = new Socket(Server.IP, Server.UPLOAD_PORT_NEW);
				fileSocketMap.put(mPath, socket);
				outPutStream = new DataOutputStream(socket.getOutputStream());
				inPutStream = new DataInputStream(socket.getInputStream());
					// 下载服务器文件
					
					File downLoadFile = new File(filename).getParentFile();
					if (!downLoadFile.exists()) {
						downLoadFile.mkdirs();
					}
					 downLoadFile = new File(filename);
					if (!downLoadFile.exists()) {
						downLoadFile.createNewFile();
					}
					// Resume offset: the number of bytes already saved, 0 for a new file.
					final long position = downLoadFile.length();
					// 本地注册文件服务器
					FileConnectManager.registerFileServer(outPutStream, Integer.parseInt(UserInfo.userId));
					String register = FileConnectManager.FileServerResp(inPutStream);
					JSONObject registerobj = new JSONObject(register);
					if (registerobj.getInt("status") == -10) {
						Logger.e("", "文件图片服务器拒绝注册");
						mHandler.post(new Runnable() {
							public void run() {
								mCallback.onError(UNREGISTER);
							}
						});
						return;
					} else {
						Logger.e("", "文件图片服务器允许注册");
						FileConnectManager.FileLoadAll(outPutStream, md5, Integer.parseInt(UserInfo.userId), position + "");
						String upload = FileConnectManager.FileServerResp(inPutStream);
						JSONObject uploadobj = new JSONObject(upload);
						if (uploadobj.getInt("status") != 0) {
							Logger.e("", "文件图片服务器拒绝上传");
							mHandler.post(new Runnable() {
								public void run() {
									mCallback.onError(LoadStartError);
								}
							});
							return;
						} else {
							String ufileid = uploadobj.getString("ufileid");
							Logger.e(TAG, "文件图片下载ufileid" + ufileid);
							final long filesize = Long.parseLong(uploadobj.getString("filesize"));
							FileConnectManager.FileLoad(outPutStream, ufileid);
							String fileLoad = FileConnectManager.FileServerResp(inPutStream);
							JSONObject fileLoadobj = new JSONObject(fileLoad);
							if (fileLoadobj.getInt("status") != 0) {
								Logger.e("", "文件图片服务器拒绝下载");
								mHandler.post(new Runnable() {
									public void run() {
										mCallback.onError(UNREGISTER);
									}
								});
								return;
							} else {
								// Synchronous writes keep the file length usable as the next
								// resume offset.
								fileWriter = new RandomAccessFile(downLoadFile, "rwd");
								fileWriter.seek(position);
								int len = 0;
								byte[] recvBuf = new byte[16 * 1024];
								byte[] data = new byte[16 * 1024];
								String temp = new String();

								passedlen = (int) position;
								while (len != -1) {
									byte[] baseFile = FileConnectManager.FileServerRespunGzip(inPutStream);
									 temp = new String(baseFile, "gbk");
									JSONObject baseFileobj = new JSONObject(temp);
									Logger.e(TAG, "");
									// 将读取的字节数累加到passedlen中
									byte[] bstc = baseFileobj.getString("body").getBytes();
									data = Base64.decode(bstc, Base64.NO_WRAP);
									// 写入文件
									fileWriter.write(data, 0, data.length);
									passedlen += data.length;
									Logger.e("", "文件图片下载文件长度buf2.length" + data.length);
									// 在panel上显示进度
									
									mHandler.post(new Runnable() {
										public void run() {
											mCallback.onChangeSc(passedlen, filesize);
										}
									});
									// Finishes once saved bytes reach or pass the announced size;
									// a final chunk that overshoots still counts as done.
									if (passedlen >= filesize){
										len = -1;
										inPutStream.close();
										fileWriter.close();
										socket.close();
										
										final File drawable = new File(filename);
										mHandler.post(new Runnable() {
											public void run() {
												mCallback.onLoaded(drawable);
												Logger.e(TAG, "socket图片下载完毕");
											}
										});
									}
								

								}
							}

						}

					}
				
			} catch (final Exception e) {
				mHandler.post(new Runnable() {
					public void run() {
						mCallback.onError(LOADError);
						Logger.e(TAG, "文件异步下载异常" + e.getMessage());					}
				});
			} finally {
				try {
					// Cleanup order: map entries first, then input stream, socket and file.
					fileSocketMap.remove(mPath);
					fileMap.remove(mPath);
					mLoader.remove(mPath);
					Logger.e(TAG, "文件下载结束");
					if (inPutStream != null) {
						inPutStream.close();
					}
					if(socket!=null){
						socket.close();
					}
					if (fileWriter != null) {
						fileWriter.close();
					}
				} catch (Exception e) {
					Logger.e(TAG, "文件下载出错了，");

				}
			}

		}

	}

	/**
	 * Synchronized because pool workers remove entries concurrently; each task removes its key
	 * when it ends.
	 */
	public static Map<String, RelativeLayout> fileMap=Collections.synchronizedMap(new HashMap<String, RelativeLayout>());
	/**
	 * Holds each task's open socket under its key while the transfer runs; entries are added after
	 * connecting and removed in finally.
	 */
	public static Map<String, Socket> fileSocketMap=Collections.synchronizedMap(new HashMap<String, Socket>());
	
}
