package com.zendetro.packet.utils;

/**
 * 广播通知主界面更新消息
 */
public class ReceiverActionCommand {
	
	/** 消息接收成功广播 */
	public static final int ACTION_MESSAGE_RECEIVED = 10000;
	/** 消息发送失败广播 */
	public static final int ACTION_SENT_FAILED = 10001;
	/** 消息发送成功广播 */
	public static final int ACTION_SENT_SUCCESS = 10002;
	/** 连接断开广播 */
	public static final int ACTION_CONNECTION_CLOSED = 10003;
	/** 连接失败广播 */
	public static final int ACTION_CONNECTION_FAILED = 10004;
	/** 连接创建成功 */
	public static final int ACTION_CONNECTION_SUCCESS = 10005;
	/** 收到回复广播 */
	public static final int ACTION_REPLY_RECEIVED = 10006;
	/** 当网络状态改变时发送的通知 */
	public static final int ACTION_NETWORK_CHANGED = 10007;
	/** 全局异常捕获的通知 */
	public static final int ACTION_UNCAUGHT_EXCEPTION = 10008;
	/** 没有连接上时用网络连接状态来保存现在的连接状态 */
	public static final int ACTION_CONNECTION_STATUS = 10009;
}
