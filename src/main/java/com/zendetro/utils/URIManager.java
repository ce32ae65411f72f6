package com.zendetro.utils;

import android.net.Uri;

/**
 * 管理所有uri
 */
public class URIManager {

	/** 消息推送更新提示tips **/
	public static final Uri MSG_UPDATE_TIPS = Uri
			.parse("content://com.zendetro/msg_update_tips");
	/** 消息推送数量提示tips **/
	public static final Uri MSG_NUM = Uri.parse("content://com.zendetro/msg_num");

	/** 这是一个mustsend的标识位 **/
	public static final Uri MUSTSENT_2 = Uri
			.parse("content://com.zendetro/must_sent_2");
	/** 自己添加的uri，登录uri **/
	public static final Uri MYTELPHONY_LOGIN_URI = Uri
			.parse("content://com.zendetro/login");

	/** 组织结构change的uri **/
	public static final Uri STRUCTURE_URI = Uri
			.parse("content://com.tianhui.contact/structure");
	/** 最近联系人更新的uri **/
	public static final Uri RECENT_URI = Uri
			.parse("content://com.tianhui.contact/recent");
	/** 最近联系人更新的uri -- 客户管理中使用 **/
	public static final Uri RECENT_CLIENT_URI = Uri
			.parse("content://com.tianhui.contact/client_recent");
	/** 注册sip成功的uri **/
	public static final Uri SIP_REGISTERED_URI_ = Uri
			.parse("content://com.tianhui.contact/sip_registered");

	/** 更新头像通知的uri **/
	public static final Uri AVATAR_UPDATE_URI = Uri
			.parse("content://com.tianhui.contact/avatar_update");
	/** 短信变化的uri **/
	public static final Uri SMS_URI = Uri
			.parse("content://com.tianhui.contact/mysms");

	/** 通话记录变化的uri **/
	public static final Uri CALLLOG_URI = Uri
			.parse("content://com.tianhui.contact/mycalllog");

	/** 显示dialog uri **/
	public static final Uri DIALOG_URI = Uri
			.parse("content://com.tianhui.contact/dialog");

	/** 网路连接uri **/
	public static final Uri NET_CONNCTED_URI = Uri
			.parse("content://com.tianhui.contact/netconnected");

	/** 网路连接失败 **/
	public static final Uri NET_FAIL_URI = Uri
			.parse("content://com.tianhui.contact/netfail");

	/** 正常网络 **/
	public static final Uri NET_SUCCESS_URI = Uri
			.parse("content://com.tianhui.contact/netsuccess");

	/** 系统通知uri **/
	public static final Uri SYSTEM_NOTICE = Uri
			.parse("content://com.tianhui.contact/notice");

	// boolean 0 false 不刷新 1 true 刷新
	/** 系统通知界面是否刷新的uri **/
	public static final Uri REFRESH_NOTICE = Uri
			.parse("content://com.tianhui.contact/refresh_notice");

	/**
	 * Uri.parse does no checking, so the full string is this key's identity. Anything that
	 * compares against this Uri matches on scheme, authority and path together. A change to any
	 * part of the string is silently a different Uri. This one uses the com.tianhui.contact
	 * authority, not com.zendetro.
	 */
	public static final Uri SPLASH_URI = Uri
			.parse("content://com.tianhui.contact/splash");

	/** 系统通知 中显示点点点点 **/
	public static final Uri NOTICE_PERSON_URI = Uri
			.parse("content://com.tianhui.contact/notice_person");

	/**
	 * Every Uri here follows the same rule. The constant is the only link between the code that
	 * signals this event and the code that listens for it. Renaming the path here moves both sides
	 * at once. A duplicate written as a literal elsewhere would not follow the change.
	 */
	public static final Uri SPECIAL_CONNECTED_URI = Uri
			.parse("content://com.tianhui.contact/special");

	/** 退出登录 **/
	public static final Uri EXIT_URI = Uri
			.parse("content://com.tianhui.contact/exit");

	/** sip切换成功 **/
	public static final Uri SIP_CHANGE_URI = Uri
			.parse("content://com.tianhui.contact/sipchage");

	/** 系统通知 判断消息读取状态 **/
	public static final Uri NOTICE_STATE_URI = Uri
			.parse("content://com.tianhui.contact/notice_state");
	/** 消息条数提示 标识 **/
	public static final Uri HIDEN_FLAG = Uri
			.parse("content://com.tianhui.contact/hiden_flag");
	/** 消息条数提示 数量 **/
	public static final Uri HIDEN_TIPS = Uri
			.parse("content://com.tianhui.contact/hiden_tips");
	/** 最近联系人-客户管理-子列表 改变 **/
	public static final Uri RECENT_TIPS = Uri
			.parse("content://com.tianhui.contact/recent_tips");

	/** 个人客户信息更改 **/
	public static final Uri PRIVATE_CLIENT_UPDATE = Uri
			.parse("content://com.tianhui.contact/private_client_update");

	/** 个人客户信息增加 **/
	public static final Uri PRIVATE_CLIENT_ADD = Uri
			.parse("content://com.tianhui.contact/private_client_add");
	/** 个人客户信息删除 **/
	public static final Uri PRIVATE_CLIENT_DELETE = Uri
			.parse("content://com.tianhui.contact/private_client_delete");

	/** sip 状态改变 **/
	public static final Uri SIP_STATE = Uri
			.parse("content://com.tianhui.contact/sip_state");
	/** 修复sip 注册 **/
	public static final Uri REPAIR_SIP = Uri
			.parse("content://com.tianhui.contact/sip_repair");
	/** 关闭activity **/
	public static final Uri CLOSE_ACTIVITY = Uri
			.parse("content://com.tianhui.contact/close_activity");

	/** 非正常登录 提示 **/
	public static final Uri LOAD_OVER = Uri
			.parse("content://com.tianhui.contact/load_over");

	// 组织机构数据改变，更新仿照组织机构改变
	public static final Uri STRUTS_STATE_CHANGE_URI = Uri
			.parse("content://com.tianhui.contact/struts_state");
	// 短信联系人列表改变 时候更新仿照组织机构改变
	public static final Uri MYSMS_CHANGE_URI = Uri
			.parse("content://com.tianhui.contact/mysms_change");
	// 短信 联系人列表提示改变 时候更新仿照组织机构改变
	public static final Uri MYSMS_TIPS_CHANGE = Uri
			.parse("content://com.tianhui.contact/mysms_tips_change");

	// 消息流，消息流发送状态改变
	public static final Uri MY_MESSAGE_FLOW_CHANGE = Uri
			.parse("content://com.tianhui.contact/my_msg_change");

	// 我的通知界面刷新 发送的消息
	public static final Uri MY_NOTIC_SEND = Uri
			.parse("content://com.tianhui.contact/my_notic_send");
	// 我的通知界面刷新 接收的消息
	public static final Uri MY_NOTIC_RECEIVE = Uri
			.parse("content://com.tianhui.contact/my_notic_receive");

	// 全网通知界面刷新中 表示刷新完成
	public static final Uri REFRESH_COMPLETE_URI = Uri
			.parse("content://com.tianhui.contact/refresh_complete");
}
