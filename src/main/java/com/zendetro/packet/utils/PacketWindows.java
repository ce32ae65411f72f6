package com.zendetro.packet.utils;

/**
 * 用来控制主题窗口打开的类
 */
public class PacketWindows {

	/**
	 * 当前话题组的id
	 */
	public static int CURRENT_ID = 0;
	
	public static boolean ChatMsg_CREATE = false;
	/**
	 * MyTimerTask reads this: when true, a message that runs out of retries opens ChatNewActivity.
	 */
	public static boolean ChatMsg_OPEN = false;
	public static boolean ChatSMS_OPEN = false;
	
	/** 消息类型 */
	public static int TYPE = 0;
	/** 消息分组的唯一标识 */
	public static String UNIQUEID = "";
	/** 消息分组的日期标识 */
	public static String DATE = "";
	/** 消息分组的状态 */
	public static int STATE = 0;
	
	/**
	 * 将消息队列中正在发送的消息 进行记录
	 * @param type 聊天状态
	 * @param uniqueId 消息分组的唯一标识
	 * @param date 消息分组的日期标识
	 * @param state 消息分组的状态
	 */
	public static void initMsg(int type, String uniqueId, String date, int state){
		TYPE = type;
		UNIQUEID = uniqueId;
		DATE = date;
		STATE = state;
	}
	
	/**
	 * Restores the same values the fields start with.
	 */
	public static void resetMsg(){
		TYPE = 0;
		UNIQUEID = "";
		DATE = "";
		STATE = 0;
	}
}
