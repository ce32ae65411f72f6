/*
 * Keeps mutable app-wide state in plain static fields with no locking: connection status, the
 * current SMS contact numbers and ids, SIP registration state, and the login, heartbeat and
 * location-upload flags.
 */
package com.zendetro.utils;

import org.linphone.core.LinphoneCore;

public class ContentValues {

	public static String connectedState = "";
	public static int connectCount = 0;
	public static int SEARCH_TYPE = 2;
	/**
	 * Recent_TYPE starts as Constant.STRUCTURE, which is 0. CURRENT_SIP_STATE and the other unset
	 * references start as null.
	 */
	public static int Recent_TYPE = Constant.STRUCTURE;

	public static String CURRENT_SMS_NUM = null;
	public static String CURRENT_SMS_ID = null;

	public static String CURRENT_SMS_CLIENT_ID = null;
	public static String CURRENT_SMS_CLIENT_NUM = null;

	public static String CONNECTED_SUCCESS = "服务器连接成功，准备进入登录界面";
	public static LinphoneCore.RegistrationState CURRENT_SIP_STATE;

	public static boolean MSG_SHOW = true;
	public static boolean IS_NOT_LOGIN = true;
	public static boolean BEAT = false;
	public static String SMS_CAT = "13800000000";

	public static String IS_OPEN;
	public static boolean UPLOAD_LOCATION = true;//是否上传位置

	public static boolean isMobile;
	public static String stateJson;
}
