/*
 * Integer command codes for the client–server packet protocol. Interface fields are implicitly
 * public static final, so implementing classes can use them unqualified. In many pairs the
 * response is the request with bit 31 set, as with login 0x00000001 and 0x80000001. Some pairs use
 * other values, so match each code by name. Several names share one value, and a switch cannot
 * list two such names as case labels.
 */
package com.zendetro.utils;

public interface Packet_Command {
	/**
	 * RECENT_CONTACTS_RESPONSE below is this value with bit 31 set.
	 */
	int RECENT_CONTACTS = 0x0000E000;
	int RECENT_DEL = 0x0000f000;
	int RECENT_CONTACTS_RESPONSE = 0x8000E000;

	/**
	 * This is OTM_ADDRESS_REQ 0x000B0000 at the end of the interface with bit 31 set.
	 */
	int PTM_ADDRESS_RESP = 0x800B0000;
	/**
	 * Its bit-31 counterpart is PTM_LOGIN_ADDRESS_RESP 0x800A0000, further down.
	 */
	int PTM_SIGLE_ADDRESS_REQ = 0x000A0000;
	/**
	 * 添加团组织机构
	 */
	int PTM_STRUCTURE_ADD = 0x00140000;
	/**
	 * 删除团组织机构
	 */
	int PTM_STRUCTURE_EDIT = 0x00150000;
	int PTM_REQUEST_CONTACT_MULDEL = 0x00032000;
	/**
	 * The contact add, edit and delete codes are 0x00500000, 0x00600000 and 0x00700000, and none
	 * has a response constant here.
	 */
	int PTM_REQUEST_CONTACT_ADD = 0x00500000;
	/**
	 * 定义单独内联--准备删除
	 */
	int PTM_REQUEST_CONTACT_EDIT = 0x00600000;
	int PTM_REQUEST_CONTACT_DEL = 0x00700000;

	// ********************************************************************************************//
	/**
	 * 登录协议 *
	 */
	int PTM_LOGIN_REQ = 0x00000001;
	/**
	 * As a Java int, 0x80000001 is -2147483647; every code here with bit 31 set is negative when
	 * compared or printed in decimal.
	 */
	int PTM_LOGIN_RESP = 0x80000001;
	/**
	 * 登出协议 *
	 */
	int PTM_LOGOUT_REQ = 0x00000002;
	int PTM_LOGOUT_RESP = 0x80000002;
	/**
	 * 组织协议 *
	 */
	int PTM_ORG_REQ = 0x00000003;
	int PTM_ORG_RESP = 0x80000003;
	/**
	 * 好友列表请求 *
	 */
	int PTM_BUDDIES_REQ = 0x00000004;
	int PTM_BUDDIES_RESP = 0x80000004;
	/**
	 * 好友状态请求 *
	 */
	int PTM_BUDDIES_SIGN_REQ = 0x00000005;
	int PTM_BUDDIES_SIGN_RESP = 0x80000005;
	/**
	 * 好友详细信息请求 *
	 */
	int PTM_BUDDY_INFO_REQ = 0x00000006;
	int PTM_BUDDY_INFO_RESP = 0x80000006;
	/**
	 * 请求开始上传文件 *
	 */
	int PTM_FTP_UP_REQ = 0x00000002;
	int PTM_FTP_UP_RESP = 0x80000002;
	/**
	 * 请求开始下载文件
	 * */
	int PTM_FTP_DOWN_REQ = 0x00000001;
	int PTM_FTP_DOWN_RESP = 0x80000001;
	/** 请求文件通知 **/
	int PTM_FTP_NOTIFY_REQ = 0x00002000;
	int PTM_FTP_NOTIFY_RESP = 0x80002000;
	/** 在线好友请求 **/
	int PTM_BUDDIESONLINE_REQ = 0x00000005;
	int PTM_BUDDIESONLINE_RESP = 0x80000005;
	/*** 文件传输-请求设置自己为GPS节点 ***/
	int PTM_FTP_NOTIFYFILE_REQ = 0x00001000;
	/*** 文件传输-请求GPS信息 ***/
	int PTM_REQUEST_GPS = 0x0000F040;
	/**
	 * 好友改变状态请求
	 */
	int PTM_BUDDY_CHANGE_STATUS_REQ = 0x00000008;
	/**
	 * 好友改变状态回应
	 */

	int PTM_BUDDY_CHANGE_STATUS_RESP = 0x80000008;
	/**
	 * 好友分组配置请求
	 */

	int PTM_BUDDY_MESSAGE_REQ = 0x00000009;
	/**
	 * 好友分组配置回应
	 */

	int PTM_BUDDY_MESSAGE_RESP = 0x80000009;
	/**
	 * P到P公告的查询请求
	 */
	int PTM_NOTICE_REQ = 0x00004000;
	/**
	 * One above PTM_NOTICE_REQ, with no response constant of its own.
	 */
	int PTM_NOTICE_REQ_NEW = 0x00004001;
	/**
	 * P到P公告的查询回应
	 */
	int PTM_NOTICE_RESP = 0x80004000;
	/**
	 * 公告请求
	 */
	int PTM_REQUEST_NOTICES = 0x0000F030;
	/**
	 * 公告回应
	 */
	int PTM_RESPONSE_NOTICES = 0x8000F030;
	/**
	 * 公告摇一摇测试
	 */
	int TEST_REQUEST = 0x00001111;
	/**
	 * 公告摇一摇测试
	 */
	int TEST_RESPONSE = 0x80001111;
	/**
	 * 公告的查询请求
	 */
	int PTM_ANNOUNCEMENT_REQ = 0x00005000;
	/**
	 * 公告的查询回应
	 */
	int PTM_ANNOUNCEMENT_RESP = 0x80005000;
	/**
	 * 公告请求最新的
	 */
	int PTM_REQUEST_NOTICE_STATE = 0x0000F031;
	/**
	 * 公告返回最新的
	 */
	int PTM_RESPONSE_NOTICE_STATE = 0x8000F031;
	/**
	 * 短信通知
	 */

	int PTM_REQUEST_SMS_NOTIFY = 0x0000F025;
	/**
	 * This is PTM_FTP_MESSAGE_NOTIFY 0x0000F004 with bit 31 set, not PTM_REQUEST_SMS_NOTIFY
	 * 0x0000F025.
	 */
	int PTM_RESPONSE_NOTICESMS = 0x8000F004;

	/* 发送短信 */
	int PTM_REQUEST_SMS_REQUEST = 0x0000FF10;
	/* 发送短信回复 */
	int PTM_REQUEST_SMS_RESPONSE = 0x8080FF10;
	/**
	 * P到P上传图片请求
	 */
	int PTM_FTP_MESSAGE_UP = 0x0000F003;
	/**
	 * Same value as OTM_REQUEST_FTP_MESSAGE_NOTIFY below.
	 */
	int PTM_FTP_MESSAGE_NOTIFY = 0x0000F004;

	// *********************************************************************************************

	/**
	 * 新登入协议<网络协议>
	 */
	int NEW_LOGIN = 0x00010001;
	/**
	 * Follows the bit-31 rule: 0x00010001 answers with 0x80010001.
	 */
	int NEW_LOGIN_RESULT = 0x80010001;
	/**
	 * 新上传通话记录<网络协议>
	 */
	int PTM_CALLLOG_COMMIT_REQ = 0x0000FF01;
	/**
	 * The call-log responses break that rule: commit 0x0000FF01 answers with 0x80000FF0, and
	 * download 0x0000FF02 with 0x80000FF1.
	 */
	int PTM_CALLLOG_COMMIT_RESP = 0x80000FF0;
	int PTM_CALLLOG_DOWNLOAD_REQ = 0x0000FF02;
	int PTM_CALLLOG_DOWNLOAD_RESP = 0x80000FF1;
	/**
	 * 0xFFFFFF02 is -254 as a Java int.
	 */
	int PTM_CALLLOG_DOWNLOAD_RE = 0xFFFFFF02;
	/**
	 * 查询地址[网络协议]
	 */
	int PTM_GET_STRUTS_REQ = 0x01000003;
	int PTM_GET_STRUTS_RESP = 0x81000003;
	/**
	 * 摇一摇通信<网络协议>
	 */
	int PTM_SHAKE_REQ_NEW = 0x00010002;
	/**
	 * 摇一摇通信<非网络协议>
	 */
	int PTM_SHAKE_REQ = 0x0000000E;
	/**
	 * Pairs with PTM_SHAKE_REQ 0x0000000E by bit 31, not with PTM_SHAKE_REQ_NEW.
	 */
	int PTM_SHAKE_RESP = 0x8000000E;
	/**
	 * 客户端在线状态<P to S协议> *
	 */
	int PTM_PRESENCE_REQ = 0x0000000B;
	int PTM_PRESENCE_RESP = 0x8000000B;
	/**
	 * 客户端心跳包保持通信<P to S协议> *
	 */
	int PTM_KEEP_ALIVE_REQ = 0x0000000C;
	int PTM_KEEP_ALIVE_RESP = 0x8000000C;
	/**
	 * 客户端与服务器聊天状态同步<P to S协议> *
	 */
	int PTM_CHATSTATES_REQ = 0x0000000D;
	int PTM_CHATSTATES_RESP = 0x8000000D;
	/**
	 * 客户端登陆后发送定位信息请求
	 */
	int PTM_LOCATION_REQ = 0x00000011;
	/**
	 * 客户端推送位置信息
	 */
	int PTM_PUSH_LOCATION = 0x0000FF05;
	/**
	 * 上传位置信息
	 */
	int PTM_UP_LOAD_LOCATION_REQ = 0x000C0000;
	/**
	 * Follows the bit-31 rule from 0x000C0000.
	 */
	int PTM_UP_LOAD_LOCATION_RESP = 0x800C0000;

	/**
	 * 客户端与服务器第二次验证广播IP请求 *
	 */
	int PTM_LOGIN_ADDRESS_RESP = 0x800A0000;
	/**
	 * 客户端获取版本号
	 */
	int PTM_CLIENT_UPDATE_REQ = 0x0000F020;
	/**
	 * 服务器返回版本号
	 */
	int PTM_CLIENT_UPDATE_RESP = 0xFFFFF020;

	/**
	 * 公告已读未读请求
	 */
	int OTM_READ_AND_UNREAD_REQ = 0x0000F032;
	int PTM_INIT_REQ = 0x0000F001;
	int PTM_INIT_RESP = 0x8000F001;
	/**
	 * 初始化修改密码
	 */
	int PTM_REVISEPWD_REQ = 0x0000F002;
	int PTM_REVISEPWD_RESP = 0x8000F002;
	int PTM_POSTION_REQ = 0x0000F011;
	int PTM_POSTION_RESP = 0x8000F011;
	/* 查询新消息 */
	int PTM_GET_NEW_MESSAGE_REQ = 0x000D0000;
	/**
	 * The message and SMS queries differ only in the lowest bit, and so do their responses.
	 */
	int PTM_GET_NEW_MESSAGE_RESP = 0x800D0000;
	/* 查询新短信 */
	int PTM_GET_NEW_SMS_REQ = 0x000D0001;
	int PTM_GET_NEW_SMS_RESP = 0x800D0001;
	/** 保密机客户端升级 **/
	int OTM_REQUEST_FTP_DOWN = 0x0000000F;
	/**0x800C0000 协议占用的时候使用***/
	int PTM_MUST_SENT_1 = 0x01000009;
	/**
	 * _2 and _3 hold the same value, as do _1 and _4, _5 and _6, and _7 and _8. 0x91000009,
	 * 0xA1000009 and 0xB1000009 differ from 0x81000009 only in bits 28 and 29.
	 */
	int PTM_MUST_SENT_2 = 0x81000009;
	int PTM_MUST_SENT_3 = 0x81000009;
	int PTM_MUST_SENT_4 = 0x01000009;
	int PTM_MUST_SENT_5 = 0x91000009;
	int PTM_MUST_SENT_6 = 0x91000009;
	int PTM_MUST_SENT_7 = 0xA1000009;
	int PTM_MUST_SENT_8 = 0xA1000009;
	int PTM_MUST_SENT_9 = 0xB1000009;
	
	/**通讯录上传成功和获取成功通知***/
	int PTM_ORG_PUSh_INSERT = 0x80140000;
	/**
	 * The org push codes run from 0x80140000 to 0x80170000. The first two are PTM_STRUCTURE_ADD
	 * and PTM_STRUCTURE_EDIT with bit 31 set.
	 */
	int PTM_ORG_PUSh_UPDATE = 0x80150000;
	int PTM_ORG_PUSh_DELTEL = 0x80160000;
	int PTM_ORG_PUSh_DELTELALL = 0x80170000;
	
	/** OTM群发邀请 **/
	int OTM_GROUP_INVITE_UNKNOWN 	= 0;
	/**
	 * The invite, user-setting, user-type and verify blocks are small values counted from 0, not
	 * command codes. They overlap across blocks, so each value means something only within its own
	 * block.
	 */
	int OTM_GROUP_INVITE_ACCEPT	 	= 1;
	int OTM_GROUP_INVITE_REJECT		= 2;
	int OTM_GROUP_INVITE_REJECT_ALL	= 3;
	/**  组用户设置  **/
	int OTM_GROUP_USER_SET_AUTOPOP	= 0;
	int OTM_GROUP_USER_SET_TIP		= 1;
	int OTM_GROUP_USER_SET_NOTIP	= 2;
	int OTM_GROUP_USER_SET_REJECT	= 3;
	/**  OTM组用户类型  **/
	int OTM_GROUP_USER_TYPE_NORMAL	= 0;
	int OTM_GROUP_USER_TYPE_MANAGER	= 1;
	int OTM_GROUP_USER_TYPE_CREATOR	= 2;
	
	/** 组验证 **/
	int OTM_GROUP_VERIFY_NON		= 0;
	int OTM_GROUP_VERIFY_CHECK		= 1;
	int OTM_GROUP_VERIFY_REJECT		= 2;
	
	/** 请求群列表 **/
	int OTM_REQUEST_GROUP_LIST         = 0x00000010;		
	/**
	 * Group requests step by 0x10 in the low byte; OTM_RESPONSE_GROUP_ADD below uses 0x80000040,
	 * which no request here holds.
	 */
	int OTM_REQUEST_GROUP_MEMBER_LIST  = 0x00000020;			
	int OTM_REQUEST_GROUP_CREATE       = 0x00000030;		
	int OTM_REQUEST_GROUP_EXIT         = 0x00000050;		
	int OTM_REQUEST_GROUP_UPDATE       = 0x00000070;		
	int OTM_REQUEST_GROUP_INVITE       = 0x00000080;		
	int OTM_REQUEST_GROUP_INVITE_RESULT= 0x00000090;	
	int OTM_REQUEST_GROUP_MESSAGE      = 0x00000060;		
	int OTM_REQUEST_GROUP_SET          = 0x000000a0;		
	int OTM_REQUEST_GROUP_DELETE       = 0x000000b0; 
	int OTM_REQUEST_GROUP_FIND         = 0x000000c0;		
	int OTM_REQUEST_GROUP_GET          = 0x000000d0;		
	int OTM_REQUEST_GROUP_OFFLINE_INVITE  = 0x000000e0;
	int OTM_REQUEST_GROUP_OFFLINE_MSG     = 0x000000f0;
	
	/**
	 * These follow PTM_FTP_MESSAGE_UP 0x0000F003 and take 0x0000F005 to 0x0000F008.
	 */
	int OTM_REQUEST_FTP_MESSAGE_GROUP_UP     = 0x0000F005;
	int OTM_REQUEST_FTP_MESSAGE_GROUP_NOTIFY = 0x0000F006;
	int OTM_REQUEST_FTP_MESSAGE_DISCUSS_UP     = 0x0000F007;
	int OTM_REQUEST_FTP_MESSAGE_DISCUSS_NOTIFY = 0x0000F008;
	int OTM_REQUEST_FTP_MESSAGE_NOTIFY = 0x0000F004;
	
	/**
	 * The 0xf1 to 0xf4 codes answer with the same value plus bit 31, e.g. 0xf3 with 0x800000f3.
	 */
	int OTM_REQUEST_GROUP_MBER_ADD = 0xf3;
	int OTM_REQUEST_GROUP_MBER_DEL = 0xf4;
	int OTM_REQUEST_GROUP_MGER_ADD = 0xf1;
	int OTM_REQUEST_GROUP_MGER_DEL = 0xf2;
	
	
	
	/** 应答群列表 **/
	int OTM_RESPONSE_GROUP_LIST          = 0x80000010;	
	int OTM_RESPONSE_GROUP_MEMBER_LIST   = 0x80000020;	
	int OTM_RESPONSE_GROUP_CREATE        = 0x80000030;
	int OTM_RESPONSE_GROUP_EXIT          = 0x80000050;	
	int OTM_RESPONSE_GROUP_UPDATE        = 0x80000070;	
	int OTM_RESPONSE_GROUP_INVITE        = 0x80000080;	
	int OTM_RESPONSE_GROUP_INVITE_RESULT = 0x80000090;	
	int OTM_RESPONSE_GROUP_MESSAGE       = 0x80000060;	
	int OTM_RESPONSE_GROUP_SET           = 0x800000a0;	
	int OTM_RESPONSE_GROUP_DELETE        = 0x800000b0; 
	int OTM_RESPONSE_GROUP_FIND          = 0x800000c0;	
	int OTM_RESPONSE_GROUP_GET           = 0x800000d0;	
	int OTM_RESPONSE_GROUP_OFFLINE_INVITE = 0x800000e0;

	int OTM_RESPONSE_GROUP_OFFLINE_MSG    = 0x800000f0;
	
	int OTM_RESPONSE_GROUP_ADD = 0x80000040;
	int OTM_RESPONSE_GROUP_MGER_ADD = 0x800000f1;
	int OTM_RESPONSE_GROUP_MGER_DEL = 0x800000f2;
	int OTM_RESPONSE_GROUP_MBER_ADD = 0x800000f3;
	int OTM_RESPONSE_GROUP_MBER_DEL = 0x800000f4;
	
	
	
	/** 请求讨论组列表 **/
	int OTM_REQUEST_DISCUSS_LIST   = 0x00010000;
	/**
	 * Discuss codes use the third byte where group codes use the low byte, e.g. list 0x00010000
	 * against 0x00000010.
	 */
	int OTM_REQUEST_DISCUSS_MEMBER_LIST   = 0x00020000;
	int OTM_REQUEST_DISCUSS_CREATE = 0x00030000;
	int OTM_REQUEST_DISCUSS_INVITE = 0x00080000;
	int OTM_REQUEST_DISCUSS_EXIT  = 0x00050000;
	int OTM_REQUEST_DISCUSS_UPDATE = 0x00070000;
	int OTM_REQUEST_DISCUSS_MESSAGE = 0x00060000;
	/**
	 * 0x40000 is 0x00040000, and OTM_RESPONSE_DISCUSS_ADD answers with 0x80040000.
	 */
	int OTM_REQUEST_DISCUSS_ADD = 0x40000;
	
	/** 应答组讨论列表 **/
	int OTM_RESPONSE_DISCUSS_LIST = 0x80010000;
	int OTM_RESPONSE_DISCUSS_MEMBER_LIST = 0x80020000;
	int OTM_RESPONSE_DISCUSS_CREATE = 0x80030000;
	int OTM_RESPONSE_DISCUSS_MESSAGE = 0x80060000;
	int OTM_RESPONSE_DISCUSS_UPDATE = 0x80070000;
	int OTM_RESPONSE_DISCUSS_EXIT = 0x80050000;
	int OTM_RESPONSE_DISCUSS_ADD = 0x80040000;
	int OTM_RESPONSE_DISCUSS_INVITE = 0x80080000;
	
	/**GPS定位**/
	int OTM_ADDRESS_REQ = 0x000B0000;
}
