/*
 * Uploads local files to a file server over a plain socket, one task per file on a static thread
 * pool, starting from the byte offset the server returns. Each task registers the user id, asks to
 * upload by MD5, size and extension, reads back a start position and a file id, then streams the
 * rest in 16 KiB chunks and reads a final reply. FileUpLoadExecutor tracks a MustSentMessage
 * through the application's shared maps, the message database and progress views, and hands each
 * outcome to a main-thread Handler as a message code. UpLoadFileInfoExecutor runs the same
 * exchange for a FileInfo and reports through FileCallback. Callers get the instance from
 * getFileUpLoad, which builds the pool and the database helpers.
 */
package com.zendetro.packet.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.MustSentMessageDao;
import com.zendetro.domain.FileInfo;
import com.zendetro.domain.TimerManager;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.controller.FileConnectManager;
import com.zendetro.ui.NumberProgressBar;
import com.zendetro.ui.ProgressImageView;
import com.zendetro.utils.AtomicIntegerUtil;
import com.zendetro.utils.FileOpreateUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件
 */
public class FileUpLoad {
	/**
	 * Application object from the context; its maps hold in-flight messages, open sockets, task
	 * futures and progress views, keyed by the message's unique id or the file's uuid.
	 */
	private MyApplication appliction;

	/**
	 * Creates the repeating timer once an upload succeeds (handler code 1).
	 */
	private TimerManager manager;

	protected static final String TAG = "FileUpLoad";

	/**
	 * Used for toasts, content-resolver notifications and each chunk send.
	 */
	private Context context;

	/**
	 * Fills in UserInfo.userId when it is empty, before the register step parses that id as an
	 * int.
	 */
	private LoginDao loginDao;


	/**
	 * Stores each message's upload progress and send state, keyed by its unique id.
	 */
	private MustSentMessageDao msDao;

	/**
	 * Sets neither the context-based fields nor the pool.
	 */
	private FileUpLoad() {
	}

	/**
	 * Static, so one pool serves every instance; each constructor that builds a pool replaces it,
	 * and tasks already queued stay on the old executor.
	 */
	private static ThreadPoolExecutor mPoolExecutor;// 线程池

	/**
	 * 
	 * @param coreList 核心线程数量
	 * @param maxList  最大线程数量
	 * @param milli  线程空闲时回收的耗时
	 * @param unit  时间单位
	 * @param blockingQueue  线程队列
	 * @param staff  拒绝策略
	 */
	public FileUpLoad(int coreList, int maxList, long milli, TimeUnit unit,
			BlockingQueue<Runnable> blockingQueue,
			RejectedExecutionHandler staff) {
		// Assigns the static field, so the newest instance's pool is the one that all later
		// uploads are submitted to.
		mPoolExecutor = new ThreadPoolExecutor(coreList, maxList, milli, unit,
				blockingQueue, staff);
	}

	/**
	 * Lazily built single instance returned by getFileUpLoad.
	 */
	private static FileUpLoad upLoad;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static FileUpLoad getFileUpLoad(Context context) {
		if (upLoad == null) {
			upLoad = new FileUpLoad(context);
		}
		return upLoad;
	}

	private FileUpLoad(Context context) {
		// Runs FileUpLoad(5, 20) first, so the static pool is rebuilt before the fields below are
		// set.
		this(5, 20);
		// The first context passed to getFileUpLoad is kept for the whole process.
		this.context = context;
		msDao = new MustSentMessageDao(context);
		appliction = (MyApplication) context.getApplicationContext();
		manager = appliction.getTimerManager();
		loginDao = new LoginDao(context);
	}

	/**
	 * @param maxList  最大线程数量
	 * @param cacheList  任务队列容量
	 */
	public FileUpLoad(int maxList, int cacheList) {
		// The pool keeps 3 core threads, grows to maxList, lets extra threads go after 3 seconds
		// idle, and queues up to cacheList tasks. Extra threads start only once the queue is full.
		// Through the private constructor that means 3 uploads run while up to 20 wait, and a 4th
		// and 5th run only when 20 are waiting. Past that, AbortPolicy rejects the new upload,
		// which the executor that submitted it then reports as failed.
		this(3, maxList, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
				cacheList), new ThreadPoolExecutor.AbortPolicy());
	}
	/**
	 * Holds only the most recent message: FileUpLoadExecutor and handler codes 2 to 4 each
	 * overwrite it.
	 */
	private MustSentMessage msgMust;
	/**
	 * 开启线程发送
	 * 
	 * @param msg
	 * @param type  进度条视图类型
	 */
	public void FileUpLoadExecutor(final MustSentMessage msg, final int type) {

		msgMust = msg;
		Logger.e(TAG,
				"文件图片-->连接服务器");
		// Drops the first seven characters of the stored path; a shorter path throws
		// StringIndexOutOfBoundsException to the caller here, before any map entry is made.
		String filePath = msg.getPath().substring(7);// 根据路径创建File文件

		Logger.e(TAG,
				"文件路径" + filePath);

		final File file = new File(filePath);

		// Marks the message as in flight; the task's finally block and both outer catch blocks
		// remove it again.
		appliction.getMap().put(msg.getUniqueId(), msg);
		try {
			String json = msg.getMsg();// 键值对
			final JSONObject jsonObj = new JSONObject(json);

			// The UUID value is not kept, but reading it makes a message without message[0].UUID
			// fail here with JSONException, which ends in handler code 4.
			jsonObj.getJSONArray("message").getJSONObject(0)
					.getString("UUID");

			// Read on the calling thread, so a message missing extentype never reaches the pool.
			String extentype = jsonObj.getJSONArray("message").getJSONObject(0)
					.getString("extentype");

			// The task runs on a pool thread; every UI outcome goes back through
			// mMainThreadHandler as code 1 (done), 2 (server refused) or 3 (exception), and code 4
			// is sent from the JSON catch below.
			Future<?> f = mPoolExecutor.submit(new Callable<String>() {

				// Per-task state: progressdao is the percentage shown during the catch-up steps,
				// upLoadFlag records whether any chunk was sent.
				int progressdao = 0;
				private boolean upLoadFlag = false;// 判断发送是否开始

				@Override
				public String call() throws Exception {
					// The MD5 is computed on the pool thread, before the socket opens, and sent in
					// the upload request.
					String md5 = FileOpreateUtils.getFileMD5(file);
					Logger.e("",
							"文件图片md5" + md5);

					DataOutputStream out = null;
					DataInputStream dis = null;

					RandomAccessFile upFile = null;
					long passedlen = 0;
					Socket socket = null;

					try {
						// The socket sits in the application's socket map for the whole transfer
						// and is removed in finally.
						socket = new Socket(Server.IP, Server.UPLOAD_PORT_NEW);
						appliction.getFileUpLoadMap().put(msg.getUniqueId(),
								socket);
						// Register parses UserInfo.userId as an int, so an id still empty after
						// findUserId throws NumberFormatException and ends in code 3.
						if (TextUtils.isEmpty(UserInfo.userId)) {
							loginDao.findUserId();// 判断用户id是否为空
						}
						out = new DataOutputStream(socket.getOutputStream());
						dis = new DataInputStream(socket.getInputStream());
						long length = file.length();

						// Each request is followed by one FileServerResp read of its JSON reply;
						// the order register, upload request, chunks, final reply has to be kept.
						FileConnectManager.registerFileServer(out,
								Integer.parseInt(UserInfo.userId));
						String register = FileConnectManager
								.FileServerResp(dis);// 得到返回值
						JSONObject registerobj = new JSONObject(register);
						int registerstatus = registerobj.getInt("status");
						// Returning here still runs finally, which closes the socket and clears
						// both map entries.
						if (registerstatus == -10) {// 文件图片服务器拒绝注册
							Logger.e("",
									"文件图片服务器拒绝注册");
							Message message = Message.obtain();
							message.what = 2;
							message.obj = msg;
							mMainThreadHandler.sendMessage(message);
							return "jujue";// 文件图片服务器拒绝连接
						}
						Logger.e("",
								"文件图片服务器允许注册");
						String extentype2 = "";
						// Drops the extension's first character, e.g. ".jpg" becomes "jpg"; an
						// empty extension is sent as empty.
						if (extentype.length() > 0) {
							extentype2 = extentype.substring(1);
						}
						FileConnectManager.upLoadFileServer(out, md5, length
								+ "", extentype2);
						String upload = FileConnectManager.FileServerResp(dis);
						JSONObject uploadobj = new JSONObject(upload);
						int uploadstatus = uploadobj.getInt("status");

						// pos and ufileid are read only after status 0.
						if (uploadstatus != 0) {
							Logger.e("",
									"文件图片服务器拒绝上传");// 文件图片拒绝连接上服务器
							Message message = Message.obtain();
							message.what = 2;
							message.obj = msg;
							mMainThreadHandler.sendMessage(message);
							return "jujue";// 文件图片服务器拒绝连接
						}
						// pos is the offset the file is read and counted from, so bytes before it
						// are not sent again.
						String start = uploadobj.getString("pos");// 读取开始处
						String ufileid = uploadobj.getString("ufileid");

						// "r" mode needs only read access to the file.
						upFile = new RandomAccessFile(file, "r");
						upFile.seek(Long.parseLong(start));
						byte[] buf = new byte[1024 * 16];
						passedlen = Long.parseLong(start);

						// The stored percentage is the starting point for the catch-up steps
						// below.
						progressdao = msDao.findMessageProgress(msg
								.getUniqueId());// 从数据库取出进度进行显示

						Logger.e(
								"TAG",
								"文件图片passedlen：" + passedlen + "passedlen>=length"
										+ length);

						// Steps the stored progress up to the server's resume percentage one point
						// every 10 ms, so a resumed upload shows movement. Example: stored 0 and
						// pos at half the file gives 50 steps, about half a second. A
						// zero-length file skips this step.
						if (length > 0 && progressdao < (int) (passedlen * 100 / length)) {// 避免进入过快进度条无显示情况
							while (progressdao < (int) (passedlen * 100 / length)) {
								progressdao++;
								// Only types 3 and 5 are drawn during the catch-up; types 8 and 9
								// jump straight to the first chunk's percentage.
								switch (type) {
								case 3:// 图片进度控件

									ProgressImageView mImageView = (ProgressImageView) appliction
											.getViewMap().get(
													msg.getUniqueId());
									if (mImageView != null) {
										mImageView.setProgress(progressdao);
									}
									break;
								case 5:// 数字进度条
									mMainThreadHandler// the kept context need not be an Activity
											.post(new Runnable() {
												// The Runnable reads progressdao when it runs, not
												// when posted, so it can show a later step than the
												// one that queued it.
												public void run() {
													NumberProgressBar dap = (NumberProgressBar) appliction
															.getViewMap().get(
																	msg.getUniqueId());
													if (dap != null) {
														dap.setProgress(progressdao);
														Logger.e(
																"",
																"文件图片更新进度条");
													}
													// Reaching 100 hides the bar and drops it from the
													// view map, so later posts find nothing to update.
													if (progressdao == 100
															&& appliction
																	.getViewMap()
																	.containsKey(
																			msg.getUniqueId())) {// 当图片上传成功时

														((NumberProgressBar) appliction.getViewMap()
																.get(msg.getUniqueId()))
																.setVisibility(
																		View.GONE);// 隐藏进度条
														appliction.getViewMap()
																.remove(msg.getUniqueId());// 移除集合


													}
												}

											});
									break;
									
								}
								Thread.sleep(10);
							}

						}
						// Saves the starting percentage before sending; pos is parsed with
						// Integer.parseInt here, so it must fit an int. Example: pos 5000 of 20000
						// bytes stores 25. A zero-length file gives 0/0, NaN, which the cast turns
						// into 0.
						msDao.updateMessageProgress(
								msg.getUniqueId(),
								(int) ((float) Integer.parseInt(start) / length * 100f));
						// passedlen stays equal to the file pointer because readFully reads
						// exactly off bytes. Example: 40000 bytes from pos 0 sends 16384, 16384,
						// then 7232, giving 40, 81 and 100 percent.
						while (passedlen < length) {
							upLoadFlag = true;
							long temp = length - passedlen;
							int off = 0;
							// A quotient above zero means at least one full buffer remains; below
							// that, temp % 16384 equals temp and the tail goes in an exact-size
							// array.
							if (temp / (1024 * 16) > 0) {
								upFile.readFully(buf);
								off = 1024 * 16;
								FileConnectManager.upLoadFileBase(context, out,
										ufileid, passedlen + "", buf);
							} else {
								off = (int) (temp % (1024 * 16));
								byte[] s = new byte[off];
								upFile.readFully(s);
								FileConnectManager.upLoadFileBase(context, out,
										ufileid, passedlen + "", s);
							}

							passedlen += off;
							Logger.e("FileUpLoad",
									"文件图片" + "已经完成上传文件 [" + file.getName()
											+ "共计字节" + length + "当前字节"
											+ passedlen + "]百分比: " + passedlen
											* 100L / length + "%");
							// Float division of the sent count by the file's current length,
							// truncated toward zero.
							int progress = (int) ((float) passedlen
									/ (float) file.length() * 100);
							Logger.e("FileUpLoad", progress + "");

							// Types 3 and 8 draw on a ProgressImageView, 5 and 9 on a
							// NumberProgressBar; any other type gets no view update but still
							// saves progress.
							switch (type) {
							case 3:// 图片进度控件
							case 8:
								ProgressImageView mImageView = (ProgressImageView) appliction
										.getViewMap().get(msg.getUniqueId());
								if (mImageView != null) {
									mImageView.setProgress(progress);
								}
								break;
							case 5:// 数字进度条
							case 9:

								mMainThreadHandler// the kept context need not be an Activity
										.post(new Runnable() {
											public void run() {
												NumberProgressBar dap = (NumberProgressBar) appliction
														.getViewMap()
														.get(msg.getUniqueId());
												if (dap != null) {
													dap.setProgress(progress);

													Logger.e(
															"",
															"文件图片更新进度条");

												}
												if (progress == 100
														&& appliction
																.getViewMap()
																.containsKey(
																		msg.getUniqueId())) {// 当图片上传成功时

													((NumberProgressBar) appliction.getViewMap()
															.get(msg.getUniqueId()))
															.setVisibility(
																	View.GONE);// 隐藏进度条
													appliction.getViewMap()
															.remove(msg.getUniqueId());// 移除集合
												}
											}

										});
								break;
								
							}

							out.flush();
							// The per-chunk percentage is what the catch-up steps read back on a
							// later run for this message.
							msDao.updateMessageProgress(msg.getUniqueId(),
									progress);

							// With 16 KiB per chunk, the 5 ms pause caps sending near 3.1 MiB per
							// second before network time.
							Thread.sleep(5);

						}
						// When pos was already at the end nothing was sent, so no final reply is
						// read and the stored progress keeps the starting value; otherwise it
						// becomes 101, one past the 0 to 100 range.
						if (upLoadFlag) {
							FileConnectManager.FileServerResp(dis);// 发送完毕后读取服务器返回值
							msDao.updateMessageProgress(msg.getUniqueId(), 101);
						}
						// Types 3 and 8 lose their view entry here; for 5 and 9 the bar removes
						// itself at 100, and code 1 hides any view still in the map.
						switch (type) {// 从集合移除图片进度条
						case 3:
						case 8:
							appliction.getViewMap().remove(msg.getUniqueId());
							break;
						
						}

						// Code 1 is sent both after chunks were sent and when pos was already at
						// the end.
						Message message = Message.obtain();
						message.what = 1;
						message.obj = msg;
						mMainThreadHandler.sendMessage(message);

					} catch (Exception e) {
						// Any failure once the task starts, such as a parse error or a socket
						// error, maps to code 3; the task still returns "ok".
						Message message = Message.obtain();
						message.what = 3;
						message.obj = msg;
						mMainThreadHandler.sendMessage(message);
						e.printStackTrace();
						Logger.e(TAG,
								"文件图片-->连接不上服务器");
						return "ok";
					} finally {
						// Runs on every exit, success, refusal or exception: the message leaves
						// the in-flight and socket maps and the streams and socket are closed;
						// close errors are only logged.
						try {
							if (appliction.getMap().containsKey(msg.getUniqueId())) {
								appliction.getMap().remove(msg.getUniqueId());
							}
							if (appliction.getFileUpLoadMap().containsKey(
									msg.getUniqueId())
									&& appliction.getFileUpLoadMap().get(
											msg.getUniqueId()) != null) {

								appliction.getFileUpLoadMap().remove(
										msg.getUniqueId());
							}
							if (out != null) {
								out.close();
							}
							if (dis != null) {
								dis.close();
							}
							if (upFile != null) {
								upFile.close();
							}
							if (socket != null) {
								socket.close();
								Logger.e("",
										"文件图片socket关闭");
							}

						} catch (Exception e) {
							Logger.e("",
									"文件图片socket关闭异常");
						}
					}
					return "ok";
				}

			});
			// Future stored under the unique id; handler code 1 removes it.
			appliction.getFileUpLoadMapFuture().put(msg.getUniqueId(), f);
		} catch (JSONException e) {
			e.printStackTrace();
			appliction.getMap().remove(msg.getUniqueId());
			Message message = Message.obtain();
			message.what = 4;
			message.obj = msg;
			mMainThreadHandler.sendMessage(message);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
			appliction.getMap().remove(msg.getUniqueId());
			Message message = Message.obtain();
			message.what = 3;
			message.obj = msg;
			mMainThreadHandler.sendMessage(message);
		}

	}

	/**
	 * Bound to the main looper so toasts, view changes and timers start on the UI thread whichever
	 * pool thread posts. Codes: 1 success, 2 server refusal, 3 failure, 4 bad message JSON, 5 a
	 * server-error toast only.
	 */
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(android.os.Message msg2) {
			switch (msg2.what) {
			case 1:
				MustSentMessage m = (MustSentMessage) msg2.obj;
				View progressView = null;
				// Hides and drops whatever progress view is still registered for the message.
				if (appliction.getViewMap().containsKey(m.getUniqueId())) {
					progressView = (View) appliction.getViewMap().get(
							m.getUniqueId());
					progressView.setVisibility(View.GONE);// 隐藏进度条
					appliction.getViewMap().remove(m.getUniqueId());

				}
				// Readies the message as a new packet: command id, next sequence id, then total
				// length as the GBK byte count of toString() plus 12.
				m.setCommand_Id(0x01000009);
				m.setSequence_Id(AtomicIntegerUtil.getIncrementID());
				try {
					// If GBK is unsupported, the total length keeps its earlier value.
					m.setTotal_Length(m.toString().getBytes("GBK").length + 12);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// One timer per unique id from the shared manager runs MyTimerTask at once and
				// then every 8000 ms until cancelled.
				Timer timer = manager.createTimer(m.getUniqueId());
				MyTimerTask task = new MyTimerTask(context,
						4, timer, m, manager);
				Logger.e(TAG,
						"msg.toString():" + m.toString());
				timer.schedule(task, 0, 8000);

				if (appliction.getFileUpLoadMapFuture().containsKey(
						m.getUniqueId())) {
					appliction.getFileUpLoadMapFuture().remove(m.getUniqueId());
				}
				break;
			// Codes 2, 3 and 4 share one reset: state 0 on the object and in the database, view
			// entry removed, and a LOAD_OVER change notification; they differ only in the toast.
			case 2:

				msgMust = (MustSentMessage) msg2.obj;
				Toast.makeText(context, "服务器拒绝上传", Toast.LENGTH_SHORT).show();
				msgMust.setState(0);// 发送未成功
				msDao.updateMessageState(msgMust.getUniqueId(),
						0);
				if (appliction.getViewMap().containsKey(msgMust.getUniqueId())) {
					appliction.getViewMap().remove(msgMust.getUniqueId());
				}
				context.getContentResolver().notifyChange(URIManager.LOAD_OVER,
						null);// 刷新界面

				break;
			case 3:

				msgMust = (MustSentMessage) msg2.obj;
				Toast.makeText(context, "文件传输中断", Toast.LENGTH_SHORT).show();
				msgMust.setState(0);// 发送未成功
				msDao.updateMessageState(msgMust.getUniqueId(),
						0);
				if (appliction.getViewMap().containsKey(msgMust.getUniqueId())) {
					appliction.getViewMap().remove(msgMust.getUniqueId());
				}
				context.getContentResolver().notifyChange(URIManager.LOAD_OVER,
						null);// 刷新界面

				break;
			case 4:
				msgMust = (MustSentMessage) msg2.obj;

				msgMust.setState(0);// 发送未成功
				msDao.updateMessageState(msgMust.getUniqueId(),
						0);
				if (appliction.getViewMap().containsKey(msgMust.getUniqueId())) {
					appliction.getViewMap().remove(msgMust.getUniqueId());
				}
				context.getContentResolver().notifyChange(URIManager.LOAD_OVER,
						null);// 刷新界面
				break;
			case 5:
				Toast.makeText(context, "服务器异常，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	/**
	 * Same exchange for a FileInfo, with no database, view or in-flight bookkeeping; each outcome
	 * reaches FileCallback on the main thread.
	 */
	public void UpLoadFileInfoExecutor(final FileInfo mFileInfo,
			final int type, final FileCallback call) {

		Logger.e(TAG,
				"文件图片-->连接服务器");
		// Runs outside the try, so a path shorter than seven characters throws to the caller with
		// no callback.
		String filePath = mFileInfo.getPath().substring(7);
		Logger.e(TAG,
				"文件路径" + filePath);
		final File file = new File(filePath);
		try {

			mFileInfo.getUuid();

			// Its first character is dropped below; a null value throws inside the task and ends
			// in onError type 3.
			String extentype = mFileInfo.getLastName();
			Future<?> f = mPoolExecutor.submit(new Callable<String>() {

				int progressdao = 0;
				private boolean upLoadFlag = false;// 判断发送是否开始

				@Override
				public String call() throws Exception {
					// onstart is posted before the MD5 is computed and before connecting.
					mMainThreadHandler.post(new Runnable() {

						@Override
						public void run() {
							call.onstart();
						}
					});

					String md5 = FileOpreateUtils.getFileMD5(file);
					// The MD5 is stored back into the caller's FileInfo.
					mFileInfo.setMd5(md5);
					Logger.e("",
							"文件图片md5" + md5);

					DataOutputStream out = null;
					DataInputStream dis = null;

					RandomAccessFile upFile = null;
					long passedlen = 0;
					Socket socket = null;

					try {
						// Unlike FileUpLoadExecutor, the socket is not added to the application's
						// socket map.
						socket = new Socket(Server.IP, Server.UPLOAD_PORT_NEW);
						if (TextUtils.isEmpty(UserInfo.userId)) {
							loginDao.findUserId();// 判断用户id是否为空
						}
						out = new DataOutputStream(socket.getOutputStream());
						dis = new DataInputStream(socket.getInputStream());
						long length = file.length();

						FileConnectManager.registerFileServer(out,
								Integer.parseInt(UserInfo.userId));
						String register = FileConnectManager
								.FileServerResp(dis);// 得到返回值
						JSONObject registerobj = new JSONObject(register);
						int registerstatus = registerobj.getInt("status");
						if (registerstatus == -10) {// 文件图片服务器拒绝注册
							Logger.e("",
									"文件图片服务器拒绝注册");
							mMainThreadHandler.post(new Runnable() {

								@Override
								public void run() {
									call.onError(mFileInfo.getUuid(), 1);
								}
							});

							return "jujue";// 文件图片服务器拒绝连接
						}
						Logger.e("",
								"文件图片服务器允许注册");
						String extentype2 = "";
						if (extentype.length() > 0) {
							extentype2 = extentype.substring(1);
						}
						FileConnectManager.upLoadFileServer(out, md5, length
								+ "", extentype2);
						String upload = FileConnectManager.FileServerResp(dis);
						JSONObject uploadobj = new JSONObject(upload);
						int uploadstatus = uploadobj.getInt("status");

						if (uploadstatus != 0) {
							Logger.e("",
									"文件图片服务器拒绝上传");// 文件图片拒绝连接上服务器
							mMainThreadHandler.post(new Runnable() {
								@Override
								public void run() {

									call.onError(mFileInfo.getUuid(), 2);
								}
							});

							return "jujue";// 文件图片服务器拒绝连接
						}
						String start = uploadobj.getString("pos");// 读取开始处
						String ufileid = uploadobj.getString("ufileid");

						upFile = new RandomAccessFile(file, "r");
						upFile.seek(Long.parseLong(start));
						byte[] buf = new byte[1024 * 16];
						passedlen = Long.parseLong(start);
						// No stored progress is read; progress here is only logged.
						progressdao = 0;

						Logger.e(
								"TAG",
								"文件图片passedlen：" + passedlen + "passedlen>=length"
										+ length);

						// pos at or past the end posts onSusscess(1) and skips the loop, so no
						// final reply is read.
						if (passedlen >= length) {
							mMainThreadHandler.post(new Runnable() {

								@Override
								public void run() {

									call.onSusscess(1);
								}
							});

						}
						// Same 16 KiB chunking as FileUpLoadExecutor, but no pause between chunks
						// and no progress callback.
						while (passedlen < length) {
							upLoadFlag = true;
							long temp = length - passedlen;
							int off = 0;
							if (temp / (1024 * 16) > 0) {
								upFile.readFully(buf);
								off = 1024 * 16;
								FileConnectManager.upLoadFileBase(context, out,
										ufileid, passedlen + "", buf);
							} else {
								off = (int) (temp % (1024 * 16));
								byte[] s = new byte[off];
								upFile.readFully(s);
								FileConnectManager.upLoadFileBase(context, out,
										ufileid, passedlen + "", s);
							}

							passedlen += off;
							Logger.e("FileUpLoad",
									"文件图片" + "已经完成上传文件 [" + file.getName()
											+ "共计字节" + length + "当前字节"
											+ passedlen + "]百分比: " + passedlen
											* 100L / length + "%");
							int progress = (int) ((float) passedlen
									/ (float) file.length() * 100);
							Logger.e("FileUpLoad", progress + "");

							out.flush();

						}
						// onSusscess(2) is posted only after the final reply to sent chunks has
						// been read.
						if (upLoadFlag) {
							FileConnectManager.FileServerResp(dis);// 发送完毕后读取服务器返回值
							mMainThreadHandler.post(new Runnable() {
								@Override
								public void run() {

									call.onSusscess(2);
								}
							});

						}

					} catch (Exception e) {
						// Any exception inside the task, such as a null extension or a parse
						// error, ends in onError type 3.
						mMainThreadHandler.post(new Runnable() {

							@Override
							public void run() {

								call.onError(mFileInfo.getUuid(), 3);
							}
						});

						Logger.e(TAG,
								"文件图片-->连接不上服务器");
						return "ok";
					} finally {
						// Clears any socket-map entry under the uuid and closes the streams and
						// socket on every exit.
						try {
							if (appliction.getFileUpLoadMap().containsKey(
									mFileInfo.getUuid())
									&& appliction.getFileUpLoadMap().get(
											mFileInfo.getUuid()) != null) {

								appliction.getFileUpLoadMap().remove(
										mFileInfo.getUuid());
							}
							if (out != null) {
								out.close();
							}
							if (dis != null) {
								dis.close();
							}
							if (upFile != null) {
								upFile.close();
							}
							if (socket != null) {
								socket.close();
								Logger.e("",
										"文件图片socket关闭");
							}

						} catch (Exception e) {
							Logger.e("",
									"文件图片socket关闭异常");
						}
					}
					return "ok";
				}

			});
			// Kept under the file's uuid in the same future map FileUpLoadExecutor fills by unique
			// id.
			appliction.getFileUpLoadMapFuture().put(mFileInfo.getUuid(), f);
		} catch (Exception e) {
			e.printStackTrace();
			mMainThreadHandler.post(new Runnable() {

				@Override
				public void run() {
					call.onError(mFileInfo.getUuid(), 3);
				}
			});
		}

	}

	/**
	 * Outcome callbacks, each posted to the main thread above. onstart comes first. onSusscess
	 * gets 1 when pos is already at the end and 2 after chunks are sent and the final reply is
	 * read. onError gets the uuid and 1 for registration status -10, 2 for a non-zero upload
	 * status, or 3 for an exception or a rejected submission.
	 */
	public interface FileCallback {

		public void onSusscess(int flag);

		public void onError(String key, int type);

		public void onInit(int oldProgesss);

		public void onstart();
	}

}
