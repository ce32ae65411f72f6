/*
 * Concrete receiver that fans every event decoded by PtmEnventListenerReceiver out to the
 * listeners held by PtmListenerManager. Each override walks getCIMListeners() by index, casts each
 * entry to OnPtmMessageListener and calls the same-named method with the same argument, in list
 * order. The list and its size are fetched again on every iteration. With no listeners the event
 * is dropped. A listener that throws stops delivery to the ones after it.
 */
package com.zendetro.packet.receiver;

import android.net.NetworkInfo;

import com.zendetro.listener.OnPtmMessageListener;
import com.zendetro.listener.PtmListenerManager;
import com.zendetro.packet.PacketHeader;
import com.zendetro.utils.Logger;

/**
 * 自定义CIMListener
 * 
 */
public final class CustomPtmMessageReceiver extends PtmEnventListenerReceiver {
    public static final String TAG = "CustomCIMMessageReceiver";
    
    @Override
    public void onMessageReceived(PacketHeader message) {
    	
    	Logger.e(TAG, "消息接收到了CustomPtmMessageReceiver");
        for (int i = 0; i < PtmListenerManager.getCIMListeners().size(); i++) {
        	((OnPtmMessageListener) PtmListenerManager.getCIMListeners().get(i)).onMessageReceived(message);
        }
    }
    
    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        for (int i = 0; i < PtmListenerManager.getCIMListeners().size(); i++) {
        	((OnPtmMessageListener) PtmListenerManager.getCIMListeners().get(i)).onNetworkChanged(networkInfo);
        }
    }

    @Override
    public void onReplyReceived(PacketHeader body) {
        for (int i = 0; i < PtmListenerManager.getCIMListeners().size(); i++) {
        	((OnPtmMessageListener) PtmListenerManager.getCIMListeners().get(i)).onReplyReceived(body);
        }
    }

    @Override
    public void onConnectionSucceed() {
        for (int i = 0; i < PtmListenerManager.getCIMListeners().size(); i++) {
        	((OnPtmMessageListener) PtmListenerManager.getCIMListeners().get(i)).onConnectionSucceed();
        }
    }

	/**
	 * Carries the flag the base class read for code 10009, which is false when the extra is
	 * absent.
	 */
	@Override
	public void onConnectionStatus(boolean isSucceed) {
		for (int i = 0; i < PtmListenerManager.getCIMListeners().size(); i++) {
			((OnPtmMessageListener) PtmListenerManager.getCIMListeners().get(i)).onConnectionStatus(isSucceed);
        }
	}
    
}
