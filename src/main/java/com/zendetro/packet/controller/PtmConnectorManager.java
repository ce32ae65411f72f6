/*
 * Keeps one long-lived Netty client connection to Server.IP:Server.PORT and reports its events to
 * the app as MESSAGE_RECEIVED broadcasts with a numeric "action" extra, plus content-resolver
 * change notices. A process-wide instance from getInstance owns a single-thread executor that runs
 * both connection attempts and packet writes in submission order. The static channel field is
 * shared with the static isConnected and disconnection. The pipeline's upstream handler updates
 * NetWorkStatus and ContentValues on connect and close and forwards each decoded PacketHeader.
 * registerPongListener starts a heartbeat whose sendping writes an alive request, re-arms a
 * timeout alarm and reconnects when the channel is down, and destroy tears all of this down.
 */
package com.zendetro.packet.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zendetro.db.dao.LoginDao;
import com.zendetro.packet.Msg_Ptm_Alive_Req;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.exception.NetWorkDisableException;
import com.zendetro.packet.exception.PtmSessionDisableException;
import com.zendetro.packet.exception.WriteToClosedSessionException;
import com.zendetro.packet.receiver.CustomPtmMessageReceiver;
import com.zendetro.packet.receiver.PongTimeoutAlarmReceiver;
import com.zendetro.packet.utils.NetWorkStatus;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * 长连接管理类
 * 
 */
public class PtmConnectorManager {

	/**
	 * Static so the static isConnected, disconnection and the handler can reach it; only the first
	 * getInstance call sets it, and contexts passed to later calls are ignored.
	 */
	private static Context context;
	private static final String TAG = "PtmConnectorManager";
	private static PtmConnectorManager manager;
	private ClientBootstrap bootstrap;
	private CustomPtmMessageReceiver customReceiver;
	/**
	 * Set by syncConnection and cleared by disconnection; channelClosed compares a closed
	 * channel's id with it to tell a drop of the current connection from a deliberate close or an
	 * older channel.
	 */
	public static Channel channel;
	/**
	 * Single thread: connection attempts from connect and writes from request queue behind one
	 * another and run one at a time in submission order.
	 */
	private ExecutorService executor;

	/**
	 * Stamped in channelClosed with the wall-clock time of the most recent drop.
	 */
	public static long lostConnectionTime;
	private ConnectivityManager connectMgr;
	private Timer timer;
	private TimerTask task;

	/**
	 * 心跳间隔
	 */
	private static final long HEARTBEAT_INTERVAL = 20 * 1000;
	/**
	 * The two distinct actions keep the ping and pong-timeout PendingIntents apart even though
	 * both use request code 0.
	 */
	private static final String PING_ALARM = "com.zendetro.ptm.PING_ALARM";
	private static final String PONG_TIMEOUT_ALARM = "com.zendetro.ptm.PONG_TIMEOUT_ALARM";
	private Intent mPingAlarmIntent = new Intent(PING_ALARM);
	private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
	private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
	private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();

	/**
	 * Set by each sendping, together with aliveid holding that ping's sequence id.
	 */
	private long mPingTimestamp;
	private int aliveid;
	private PendingIntent mPingAlarmPendIntent;
	private PendingIntent mPongTimeoutAlarmPendIntent;
	/**
	 * 是否已连接过，用于区分首次连接与断线重连
	 */
	public static boolean isUnFirst;
	
	/**
	 * ChannelUpstreamHandler对象，当对返回结果的处理
	 */
	private SimpleChannelUpstreamHandler channelUpstreamHandler = new SimpleChannelUpstreamHandler() {

		// Runs on a Netty I/O thread once the socket is up; resetting connectCount makes the
		// three-drop limit in channelClosed count from zero again.
		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
			NetWorkStatus.isConnect = true;
			ContentValues.connectCount = 0;
			Logger.e(TAG, "服务器连接成功");
			ContentValues.connectedState = ContentValues.CONNECTED_SUCCESS;
			context.getContentResolver().notifyChange(URIManager.SPLASH_URI, null);// 通知启动页面修改文字
			context.getContentResolver().notifyChange(URIManager.NET_CONNCTED_URI, null);// 通知其它页面修改网络连接文字
			
			// Every broadcast in this class uses the model check below, and both branches need a
			// non-empty Build.MODEL, so when it is empty nothing is sent.
			Intent intent = new Intent();
			intent.setAction("com.zendetro.thunder.MESSAGE_RECEIVED");
			intent.setPackage(context.getPackageName());
			intent.putExtra("action", 10005);
			// S658t机型改用有序广播
			if(!TextUtils.isEmpty(Build.MODEL) && !Build.MODEL.contains("S658t")) {
				context.sendBroadcast(intent);
			} else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("S658t")) {
				context.sendOrderedBroadcast(intent, null, customReceiver , null, 0, null, null);
			}
			if(PtmConnectorManager.isUnFirst){
				 Logger.e(TAG, "断线喽重连");	
			//如果是断线重连的话 进行次判断
				context.getContentResolver().notifyChange(URIManager.STRUTS_STATE_CHANGE_URI, null);
				
			}else		{
				PtmConnectorManager.isUnFirst = true;
				
			}

		}

		
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent event) throws Exception {
			lostConnectionTime = System.currentTimeMillis();
			NetWorkStatus.isConnect = false;
			// Each close adds one; e.g. after three drops with no successful connect between them
			// the count is 3, so only the splash error text is published and no 10003 broadcast
			// goes out.
			ContentValues.connectCount = ContentValues.connectCount + 1;
			Logger.e(TAG, "服务器连接断开");
			ContentValues.connectedState = "服务器连接失败，正在重试……";
			context.getContentResolver().notifyChange(URIManager.NET_FAIL_URI, null);
			if (ContentValues.connectCount >= 3) {
				ContentValues.connectedState = "未能连接服务器，请检查您的网络连接";// 定线重连失败
				context.getContentResolver().notifyChange(URIManager.SPLASH_URI, null);
			} else if(channel != null && channel.getId()==ctx.getChannel().getId()){// channel 为空表示主动关闭，不重连
				// Broadcast only when the closed channel is still the current one: disconnection
				// nulls the field before closing, and a stale channel has a different id.
				Intent intent = new Intent();
				intent.setAction("com.zendetro.thunder.MESSAGE_RECEIVED");
				intent.setPackage(context.getPackageName());
				intent.putExtra("action", 10003);
				if(!TextUtils.isEmpty(Build.MODEL) && !Build.MODEL.contains("S658t")) {
					context.sendBroadcast(intent);
				} else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("S658t")) {
					context.sendOrderedBroadcast(intent, null, customReceiver , null, 0, null, null);
				}
				
			}
		}

		// Waits 5 s on its own thread so the I/O thread is not held and a reconnect can finish
		// before deciding whether to post the failure notice.
		public void exceptionCaught(final ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
			Logger.e(TAG, "服务器连接异常" + e.toString());
			new Thread(new Runnable() {

				public void run() {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
					if (!isConnected()) {
						context.getContentResolver().notifyChange(URIManager.NET_FAIL_URI, null);
					}
				}
			}).start();
		}

		// The cast relies on the pipeline's decoder producing PacketHeader objects; a
		// ClassCastException thrown here is passed by Netty to exceptionCaught.
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent event) throws Exception {
			Logger.e(TAG, "获取到消息了");
			Object o = event.getMessage();
			PacketHeader header = (PacketHeader) o;
			// Command id is logged in hex, e.g. 255 prints as "ff".
			Logger.e(TAG, "header.getCommand()" + Integer.toHexString(header.getCommand_Id()));
			Intent intent = new Intent();
			intent.setAction("com.zendetro.thunder.MESSAGE_RECEIVED");
			intent.setPackage(context.getPackageName());
			intent.putExtra("action", 10000);
			intent.putExtra("message", (PacketHeader) o);
			if(!TextUtils.isEmpty(Build.MODEL) && !Build.MODEL.contains("S658t")) {
				context.sendBroadcast(intent);
			} else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("S658t")) {
				context.sendOrderedBroadcast(intent, null, customReceiver , null, 0, null, null);
			}
		}
	};

	/**
	 * 在这个地方载入自定义的接口，广播接收者
	 * 
	 * @param context
	 */
	private PtmConnectorManager(Context context) {
		PtmConnectorManager.context = context;
		executor = Executors.newFixedThreadPool(1);
		customReceiver = new CustomPtmMessageReceiver();
		// Netty 3 NIO client with cached pools for boss and worker threads, released by
		// releaseExternalResources in destroy.
		bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {

			public ChannelPipeline getPipeline() throws Exception {
				// A fresh pipeline per channel: inbound bytes pass the decoder and then reach
				// channelUpstreamHandler, and outbound PacketHeader writes pass the encoder.
				return Channels.pipeline(new ClientMessageDecoder(), new ClientMessageEncoder(), channelUpstreamHandler);
			}
		});

	}

	/**
	 * Synchronized lazy singleton; once destroy sets manager to null, the next call builds a new
	 * instance with a new executor and bootstrap.
	 */
	public static synchronized PtmConnectorManager getInstance(Context context) {
		if (manager == null) {
			manager = new PtmConnectorManager(context);
		}
		return manager;
	}

	/**
	 * 判断长连接是否连接
	 * 
	 * @return
	 */
	public static boolean isConnected() {
		// False while no channel exists and while the channel from syncConnection is still
		// connecting, since the connect there does not wait.
		return channel == null ? false : channel.isConnected();
	}

	/**
	 * 连接长连接
	 * 
	 */
	public void connect() {
		// 如果连接上了直接返回。
		if (isConnected()) {
			Logger.e(TAG, "日志已连接上");
			return;
		}

		// With no active network it reports action 10008 carrying NetWorkDisableException and
		// queues no attempt.
		if (!NetUtils.isNetworkConnected(context)) {
			Intent intent = new Intent();
			intent.setAction("com.zendetro.thunder.MESSAGE_RECEIVED");
			intent.setPackage(context.getPackageName());
			intent.putExtra("action", 10008);
			intent.putExtra("exception", new NetWorkDisableException());
			if(!TextUtils.isEmpty(Build.MODEL) && !Build.MODEL.contains("S658t")) {
				context.sendBroadcast(intent);
			} else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("S658t")) {
				context.sendOrderedBroadcast(intent, null, customReceiver , null, 0, null, null);
			}
			return;
		}
		Future<?> future = null;

		// After destroy has shut the executor down, connect returns without trying.
		if (!executor.isShutdown()) {
			future = executor.submit(new Runnable() {
				public void run() {
					syncConnection();
				}
			});
		} else {
			return;
		}

		try {
			// Blocks the caller until syncConnection has run; a Runnable's future yields null on
			// normal completion, so connect is re-entered only through the catch when the wait
			// throws.
			if (future.get() != null) {
				connect();// 然后再连
			}
		} catch (Exception e) {
			// 吃掉异常，针对第一次连接建立的时候需要从新连接。
			Logger.e(TAG, "网络连接异常了，需要二次连接");
			connect();
			e.printStackTrace();
		}

	}

	protected synchronized void syncConnection() {
		try {
			if (!isConnected()) {
				Logger.e(TAG, "日志连接服务器");
				// bootstrap.connect returns at once with a pending future, so the channel is
				// stored before it is connected and channelConnected or channelClosed reports the
				// outcome later.
				channel = bootstrap.connect(new InetSocketAddress(Server.IP, Server.PORT)).getChannel();
			}
		} catch (Exception e) {
			// Only exceptions thrown synchronously while starting the connect land here; they are
			// broadcast as action 10004 with the exception attached.
			Intent intent = new Intent();
			intent.setAction("com.zendetro.thunder.MESSAGE_RECEIVED");
			intent.setPackage(context.getPackageName());
			intent.putExtra("action", 10004);
			intent.putExtra("exception", e);
			if(!TextUtils.isEmpty(Build.MODEL) && !Build.MODEL.contains("S658t")) {
				context.sendBroadcast(intent);
			} else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("S658t")) {
				context.sendOrderedBroadcast(intent, null, customReceiver , null, 0, null, null);
			}
			Logger.e(TAG, "****日志连接服务器失败  " + Server.IP + ":" + Server.PORT);
		}

	}

	/**
	 * Heartbeat receivers and alarms are removed first so no ping fires into a closing channel,
	 * and the channel is closed before the bootstrap releases its thread pools.
	 */
	public void destroy() {
		Logger.e(TAG, "关闭通道了");
		unRegisterPongListener();
		disconnection();
		if (bootstrap != null) {
			bootstrap.shutdown();
			bootstrap.releaseExternalResources();
		}
		// After this, request's execute call rejects new tasks with RejectedExecutionException.
		executor.shutdown();
		manager = null;
	}

	/**
	 * 请求一个消息
	 * 
	 * @param body
	 *            PtmPush的请求消息
	 */
	public void request(final PacketHeader body) {

		// Runs on the shared single thread, so a write queued after connect waits for the
		// connection attempt to be started, though not for the socket to finish connecting.
		executor.execute(new Runnable() {
			public void run() {
				if (channel != null && channel.isConnected()) {
					// This waits at most 3000 ms for the write. If it has not succeeded by then, the
					// body is broadcast back as sentBody.
					ChannelFuture writeFuture = channel.write(body);
					// Success needs the future to finish within 3000 ms and report success; a
					// timeout and a failed write are treated alike.
					boolean isDone = writeFuture.awaitUninterruptibly(3000) && writeFuture.isSuccess();
					Logger.e(TAG, "登录日志，通道状态：开");
					
					if (!isDone) {
						Logger.e(TAG, "消息发失败了" + body.getCommand_Id());
						Intent intent = new Intent();
						intent.setAction("com.zendetro.thunder.MESSAGE_RECEIVED");
						intent.setPackage(context.getPackageName());
						intent.putExtra("action", 10001);
						intent.putExtra("exception", new WriteToClosedSessionException());
						intent.putExtra("sentBody", body);
						if(!TextUtils.isEmpty(Build.MODEL) && !Build.MODEL.contains("S658t")) {
							context.sendBroadcast(intent);
						} else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("S658t")) {
							context.sendOrderedBroadcast(intent, null, customReceiver , null, 0, null, null);
						}
					}else {
						Logger.e(TAG, "消息成功了" + body.getCommand_Id());
					}
				} else {
					// No open channel: the body is returned with action 10001 and
					// PtmSessionDisableException and is not written.
					Logger.e(TAG, "登录日志，连接异常了，需要重发");
					Intent intent = new Intent();
					intent.setAction("com.zendetro.thunder.MESSAGE_RECEIVED");
					intent.setPackage(context.getPackageName());
					intent.putExtra("action", 10001);
					intent.putExtra("exception", new PtmSessionDisableException());
					intent.putExtra("sentBody", body);
					if(!TextUtils.isEmpty(Build.MODEL) && !Build.MODEL.contains("S658t")) {
						context.sendBroadcast(intent);
					} else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("S658t")) {
						context.sendOrderedBroadcast(intent, null, customReceiver , null, 0, null, null);
					}
				}
			}
		});
	}

	/**
	 * 注册 心跳处理响应监听者
	 */
	public void registerPongListener() {

		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same action and request
		// code, so calling this again creates no duplicate.
		mPingAlarmPendIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, mPingAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, mPongTimeoutAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Registered on the stored context, which unRegisterPongListener also uses to unregister.
		context.registerReceiver(mPingAlarmReceiver, new IntentFilter(PING_ALARM));
		context.registerReceiver(mPongTimeoutAlarmReceiver, new IntentFilter(PONG_TIMEOUT_ALARM));
		Logger.e(TAG, "注册心跳超时成功了");
		Logger.e(TAG, "android.os.Build.MODEL:" + android.os.Build.MODEL);
		// Lenovo机型及型号为空时用Timer发送心跳，其余用AlarmManager
		if (TextUtils.isEmpty(android.os.Build.MODEL) || android.os.Build.MODEL.contains("Lenovo")) {
			// Taken for an empty model name or the matching model: an in-process Timer pings first
			// after 6 s and then every 30 s; otherwise an inexact repeating wake-up alarm starts
			// now and repeats about every 20 s.
			Logger.e(TAG, "走了TimerTask");
			task = new TimerTask() {
				@Override
				public void run() {
					sendping();
				}
				
			};
			// Cancels a timer left by an earlier registration so that two timers never ping in
			// parallel.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(task, 6 * 1000,30*1000);
			
		} else {
			Logger.e(TAG, "走了mPingAlarmPendIntent");
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), HEARTBEAT_INTERVAL, mPingAlarmPendIntent);
		}
	}

	/**
	 * 取消注册 心跳处理响应监听者receiver
	 */
	public void unRegisterPongListener() {

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, e.g. when destroy runs before registerPongListener; it is caught and
		// printed.
		if (mPongTimeoutAlarmReceiver != null) {
			try {
				context.unregisterReceiver(mPongTimeoutAlarmReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mPingAlarmReceiver != null) {
			try {
				context.unregisterReceiver(mPingAlarmReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The task field is only set in the Timer branch, which also creates timer, so timer is
		// non-null whenever task is.
		if (task != null) {
			timer.cancel();
		}
		if (mPingAlarmPendIntent != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(mPingAlarmPendIntent);
		}
	}

	/**
	 * 每次发包之前，记下最后发包的时间 和 sequence id
	 */
	private void sendping() {
		// The alive request needs a numeric user id; findUserId is tried when it is empty, and if
		// userId is still empty or not a number, Integer.valueOf throws NumberFormatException and
		// no ping is sent.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao dao = new LoginDao(context);
			dao.findUserId();
		}
		ContentValues.BEAT = false;
		Msg_Ptm_Alive_Req msg_Ptm_Alive_Req = PacketUtils.getalivereq(Integer.valueOf(UserInfo.userId));
		ContentValues.BEAT = false;
		// Only queued on the executor, so this returns before the write happens.
		request(msg_Ptm_Alive_Req);

		// Keeps this ping's sequence id and send time; set() with the same PendingIntent replaces
		// any earlier alarm, so each ping pushes the pong timeout to 10 × 60 × 1000 = 600000 ms
		// from now.
		aliveid = msg_Ptm_Alive_Req.getSequence_Id();
		mPingTimestamp = System.currentTimeMillis();
		// 在后台启动超时监控
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ 10*60*1000, mPongTimeoutAlarmPendIntent);
		Logger.e(TAG, "心跳超时监控启动了");
		// When the channel is down, the stale channel is dropped first so connect does not treat
		// it as connected, then a new connection starts; connect waits on the executor, so the
		// thread running the ping blocks.
		if (isConnected()) {
			context.getContentResolver().notifyChange(URIManager.NET_SUCCESS_URI, null);
		} else {
			Logger.e(TAG, "显示连接服务器失败");
			context.getContentResolver().notifyChange(URIManager.NET_FAIL_URI, null);
			disconnection();
			
				connect();
		
			
		}
	}

	/**
	 * Static so it works without an instance, and it does nothing when channel is null.
	 */
	public static void disconnection() {
		
		if (channel != null) {
			Logger.e(TAG, "只关闭通道");
			// 主动关闭：先置空，channelClosed 就不再重连，随后的 connect 也不会把它当作已连接
			Channel closing = channel;
			channel = null;
			// Unbind and close both return futures that are not waited on, so the socket may still
			// be closing when this returns.
			closing.unbind();
			closing.close();
		}
		
	}

	/**
	 * 定时心跳广播接收者，已有用户时发送心跳
	 */
	private class PingAlarmReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread for each alarm; it pings only once userId is non-null, and an
		 * empty id still goes to the lookup in sendping.
		 */
		public void onReceive(Context ctx, Intent intent) {
			if (UserInfo.userId != null) {
				sendping();
			}
		}
	}

	/**
	 * Runs the system ping with one packet and blocks in waitFor until it exits; exit status 0
	 * means a reply arrived.
	 */
	public void ping() {
		if (connectMgr == null) {
			connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		int status;
		Process process = null;
		try {
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			process = Runtime.getRuntime().exec("ping -c 1 " + Server.IP);
			Logger.e(TAG, "ping 了 " + Server.IP);
			status = process.waitFor();
			if (status == 0) {
				Logger.e(TAG, "ping 成功了");
				// The result only acts on Wi-Fi: success posts the SPECIAL_CONNECTED_URI notice
				// and failure clears specialIsConnect; other network types just log.
				if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
					context.getContentResolver().notifyChange(URIManager.SPECIAL_CONNECTED_URI, null);
				}
			} else {
				Logger.e(TAG, "ping 失败了");
				if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
					NetWorkStatus.specialIsConnect = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The child process is destroyed even when exec or waitFor throws.
			if (process != null) {
				process.destroy();
			}
		}

	}

	/**
	 * Unlike the other broadcasts, this one carries no "action" code, only the current isConnected
	 * value under the key taken from PtmPushManager.
	 */
	public void deliverIsConnected() {
		Intent intent = new Intent();
		intent.setAction("com.zendetro.thunder.MESSAGE_RECEIVED");
		intent.setPackage(context.getPackageName());
		intent.putExtra(PtmPushManager.KEY_CIM_CONNECTION_STATUS, isConnected());
		if(!TextUtils.isEmpty(Build.MODEL) && !Build.MODEL.contains("S658t")) {
			context.sendBroadcast(intent);
		} else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("S658t")) {
			context.sendOrderedBroadcast(intent, null, customReceiver , null, 0, null, null);
		}
	}

}
