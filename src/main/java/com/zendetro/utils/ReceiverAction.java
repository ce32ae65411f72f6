/*
 * Intent action strings: the app's own message broadcast and Android's connectivity change.
 */
package com.zendetro.utils;

/** 
 * 通知广播类型值
 */
public class ReceiverAction {
	
	public static final String ACTION_MESSAGE_RECEIVED = "com.zendetro.thunder.MESSAGE_RECEIVED";
	public static final String ACTION_NETWORK_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
	
}
