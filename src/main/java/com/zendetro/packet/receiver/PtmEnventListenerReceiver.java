/*
 * Broadcast receiver that turns connectivity changes and integer-coded broadcasts into callbacks,
 * handling reconnection and automatic login itself and leaving message and network callbacks to
 * subclasses. onReceive stores the context, then either reads the active network or dispatches on
 * the int extra "action" (codes 10000 to 10009), taking the payload from the matching extra.
 * Reconnects always go through PtmPushManager.init. A static timestamp limits closed-connection
 * reconnects to one per five seconds. ContentValues.IS_NOT_LOGIN decides whether network changes
 * reconnect and whether a new connection logs in.
 */
package com.zendetro.packet.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zendetro.listener.OnPtmMessageListener;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmConnectorManager;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.exception.PtmSessionDisableException;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.UserInfo;

import java.util.List;

/**
 * 接收推送服务发出的广播，分发为监听事件
 * 
 */
public abstract class PtmEnventListenerReceiver extends BroadcastReceiver implements OnPtmMessageListener  {
    public static final String TAG = "PtmEnventListenerReceiver";
    /**
     * Set on each onReceive and read by the private handlers, so they use the context of the
     * latest broadcast.
     */
    public Context context;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Every broadcast must carry an action; a null action makes equals throw.
        String action = intent.getAction();
        
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网络变化
            
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取活动链接的网络信息
            NetworkInfo info = conMan.getActiveNetworkInfo();
            
            onDevicesNetworkChanged(info);
        } else {
            // A missing extra gives -1, which, like 10007 or any other unlisted code, falls to
            // default and is ignored.
            int listenerAction = intent.getIntExtra("action", -1);
            switch (listenerAction) {
                case 10000:
                	Logger.e(TAG, "接收到消息，下发事件");
                    receiveMessage((PacketHeader)intent.getSerializableExtra("message"));
                    break;
                
                case 10001:
                    onSentFailed((Exception) intent.getSerializableExtra("exception"),(PacketHeader)intent.getSerializableExtra("sentBody"));
                    break;
                    
                case 10002:
                    onSentSucceed((PacketHeader)intent.getSerializableExtra("sentBody"));
                    break;
                
                case 10003:
                	// 5秒内只重连一次
                	if (System.currentTimeMillis() - exitTime > 5000L) {
                		onConnectionClosed();
                		exitTime = System.currentTimeMillis();
                		Logger.e(TAG, "服务器连接断开准备重连");
                	}
                	Logger.e(TAG, "服务器连接断开频繁");
                    break;
                
                case 10004:
                    onConnectionFailed((Exception) intent.getSerializableExtra("exception"));
                    break;
                
                case 10005:
        		Logger.e(TAG, "连接成功，下发事件");
                    // Code 10005 first tries automatic login; subclasses get onConnectionSucceed
                    // only on the not-logged-in path.
                    onDispatchConnectionSucceed();
                    break;
                
                case 10006:
                	onReplyReceived((PacketHeader)intent.getSerializableExtra("replyBody"));
					break;
                
                case 10008:
                    onUncaughtException((Exception) intent.getSerializableExtra("exception"));
                    break;
                
				case 10009:
					// A missing extra reads as false.
					onConnectionStatus(intent.getBooleanExtra(PtmPushManager.KEY_CIM_CONNECTION_STATUS, false));
					break;
                default:
                    break;
            
            }
        }
    }
    
    /**
     * Returns false only when the top running task's top activity belongs to this package; an
     * empty task list counts as background.
     */
    protected boolean isInBackground(Context context) {  
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);  
        if (tasksInfo.size() > 0) {  
          //应用程序位于堆栈的顶层  
          if (context.getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName())) {  
                  return false;  
          }  
        }  
        return true;  
      }
    
    /**
     * Static, so the five-second window is shared by every instance in the process.
     */
    private static long exitTime = 0;
    
    /** 
     * 网络可用时重新连接
     */
    private void dispatchConnectionClosed() {
    	
        if (NetUtils.isNetConnected(context)) {
        	PtmPushManager.init(context);
        }
    }	
    
    /**
     * 连接断开后重新连接
     */
    private void onConnectionClosed(){
        
        // Reconnects without the network check that onConnectionFailed makes.
        PtmPushManager.init(context);

    }
	
	/**
     * 当连接不成功后再次launch
     * @param e
     */
    private void onConnectionFailed(Exception e) {
        
        // With no network nothing happens here; a later connectivity broadcast can reconnect once
        // a network is usable.
        if (NetUtils.isNetConnected(context)) {
            PtmPushManager.init(context);
            Logger.e(TAG, "连接失败");
        }
    }
    
    private void onUncaughtException(Throwable e) {

    }
    
    private void onDevicesNetworkChanged(final NetworkInfo info) {
		Logger.e(TAG, "网络变化");

		// The old connection is dropped first in every case, even when not logged in or when no
		// network is available.
		PtmConnectorManager.disconnection();

		// When not logged in, subclasses are not told about the change either.
		if (ContentValues.IS_NOT_LOGIN) {
			// 未登录时不重新连接
			Logger.e(TAG, "尚未登录，无需初始化");
		} else {
			if (info != null) {
				if (info.isAvailable()) {
					PtmPushManager.init(context);
				}
			}
			onNetworkChanged(info);
		}
    }
    
    private void receiveMessage(PacketHeader message){
    	if(message != null){
    		
			Logger.e(TAG, "转发的消息为"+message.getCommand_Id());
    		onMessageReceived(message);
    	}
    }
    
    private void onSentFailed(Exception e, PacketHeader body){
    	// Only a lost session triggers a reconnect; any other failure is just logged.
    	if(e instanceof PtmSessionDisableException){ // 丢失连接
    		PtmPushManager.init(context);
    		Logger.e(TAG, "登录日志：发送失败了，重连"+e.getMessage());
    	}else{
    		Logger.e(TAG, "登录日志：发送失败，重发");
    	}
    }
    
    private void onDispatchConnectionSucceed(){
		if (!ContentValues.IS_NOT_LOGIN) {
			
    		Logger.e(TAG, "IS_NOT_LOGIN = false");
			// Login needs both stored credentials, and UserInfo.userId must be numeric for
			// setAccount to parse it.
			if (!TextUtils.isEmpty(UserInfo.userId)
					&& !TextUtils.isEmpty(UserInfo.password)) {
				PtmPushManager.setAccount(context, UserInfo.userId, UserInfo.password);
			}
		} else {
			Logger.e(TAG, "想自动登录，被拦截");
			onConnectionSucceed();
		}
    }
    private void onSentSucceed(PacketHeader body){
    	
    }
    
    /**
     * Subclasses implement these; CustomPtmMessageReceiver forwards each to the registered
     * listeners, as it does for onConnectionSucceed and onConnectionStatus from
     * OnPtmMessageListener.
     */
    @Override
    public abstract void onMessageReceived(PacketHeader message);

	@Override
	public abstract void onNetworkChanged(NetworkInfo networkInfo);

	@Override
	public abstract void onReplyReceived(PacketHeader body);
}
