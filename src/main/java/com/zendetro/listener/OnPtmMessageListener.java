/*
 * Callbacks for messaging connection events: replies and incoming messages both arrive as
 * PacketHeader, alongside connection success, a boolean connection status and network changes.
 */
package com.zendetro.listener;

import android.net.NetworkInfo;

import com.zendetro.packet.PacketHeader;

public interface OnPtmMessageListener {
    public void onReplyReceived(PacketHeader h);
    public void onConnectionSucceed();
	public void onConnectionStatus(boolean st);
	public void onNetworkChanged(NetworkInfo nInfo);
	public void onMessageReceived(PacketHeader packetHeader);
}
