/*
 * Holds shared constants for the rest of the app: protocol and status flags, message and call
 * states, message types, GBK and UTF-8 charset names, Android content-provider URIs with their
 * column projections and sort order, and drawable ids. Several groups reuse the same small
 * numbers, so a value only means something within the group it was compared against.
 */
package com.zendetro.utils;

import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.zendetro.R;

public class Constant {

	/**
	 * 标识系列
	 */
	public static final int GROUP = 0;
	public static final int CLIENT = 1;
	public static final int BIND = 2;
	public static final int TYPE_STRUCTURE = 1;
	public static final int TYPE_PUBLIC_CLIENT = 2;
	public static final int TYPE_PRIVATE_CLIENT = 3;
	/**
	 * Both strings have the ComponentInfo{package/class} form that ComponentName.toString()
	 * produces, so they compare against such a string and not against a bare package name.
	 */
	public static final String chatPackageName = "ComponentInfo{com.tianhui.contact/com.tianhui.contact.ChatMsgActivity}";
	public static final String packageName = "ComponentInfo{com.tianhui.contact/com.tianhui.contact.MainFragmentActivity}";

	/**
	 * 信令字符串编码 加密解密
	 */
	public static final String CHARSET_ENCODING = "GBK";
	public static final String NEW_CHARSET_ENCODING = "UTF-8";
	public static final String SEPARATOR = "zslswfzl";

	/**
	 * 通讯与会话状态标识
	 */
	public static final int BIND_ERROR = 4;
	public static final int ACCOUNT_DISABLE = 6;
	public static final int PASSWORD_WRONG = 5;
	public static final int BIND_RIGHT = 3;

	/**
	 * 权限标识
	 */
	public static final int STRUCTURE = 0;
	public static final int RECEN = 2;

	/**
	 * 图片对话框请求码
	 */
	public static  final int REQUESTCODE_TAKE_CAMERA=1;
	public static final int REQUESTCODE_TAKE_LOCAL=2;
	/**
	 * 消息状态
	 */
	public static final int MUST_SENT_LOSE = 0;
	public static final int MUST_SENT_SENDING = 1;
	public static final int MUST_SENT_HOSTING = 2;
	public static final int MUST_SENT_SUCCESS = 3;
	public static final int MUST_SENT_READ = 4;
	public static final int MUST_SENT_RECEIVE = 5;
	public static final int MUST_SENT_RECEIVE_READ = 6;
	
	public static final String SMS_SEND_SUCCESS="0";
	public static final String SMS_SEND_NO_SERVER="1";
	public static final String SMS_SEND_FAIL="2";

	/**
	 * 消息类型
	 */
	public static final int INFO_TEXT = 1;
	public static final int INFO_FACE = 2;
	public static final int INFO_IMAGE = 3;
	public static final int INFO_FILE = 5;
	public static final int INFO_IMAGE_PC = 6;
	public static final int INFO_AUDIO = 7;
	public static final int INFO_VIBRATOR = 101;

	public static final int INFO_FILE_NEW = 9;
	public static final int INFO_IMAGE_NEW = 8;
//	混合消息显示
	public static final int INFO_MIX = 10;

	/**
	 * 服务端系列
	 */
	public static final int CALLLOG = 1;
	public static final int SMS = 2;

	/**
	 * 通话状态的标识
	 */
	public final static int CALL_COMMING = 1;
	public final static int CALL_OUTGOING = 2;
	public final static int CALL_MISSED = 3;// 未接来电

	/**
	 * 好友状态标识
	 */
	public static final int OFFLINE = 0;
	public static final int ONLINEE = 1;

	/**
	 * 网络操作结果返回
	 */
	public static final int JSON_NULL = 0;
	public static final int JSON_OK = 1;
	public static final int JSON_EXCEPTION = -1;

	public static final int PERSON = 1;

	public static final int PVP = 0;
	public static final int PVG = 1;
	public static final int PVD = 2;

	/**
	 * 消息收发方
	 */
	public static final int SENDER = 0;
	public static final int RECEIVER = 1;

	/**
	 * 其他常量
	 */
	public static final String[] MY_INFO = new String[] { "ID", "姓名", "性别", "生日", "手机" };
	public static final String[] CLIENT_INFO = new String[] { "性别", "年龄", "生日", "职务", "电话", "住址" };
	public static final int MESSAGE_ITEM_COUNT = 5;
	//文件和图片
	public static final int FILE_TYPE_TXT=1;
	public static final int FILE_TYPE_IMAGE=2;
	public static final int FILE_TYPE_VIDEO=3;
	public static final int FILE_TYPE_APP=4;
	public static final int FILE_TYPE_OTHER=5;

	public static final Uri CALLLOG_URI = CallLog.Calls.CONTENT_URI;
	/**
	 * Sorts call-log rows on their date column, newest first.
	 */
	public static final String CALLLOG_SORT_ORDER = "date DESC";
	public static final String[] CALLLOG_PROJECTION = new String[] { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
			CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID };

	/**
	 * The SMS and conversation URIs are parsed from fixed strings, unlike the call-log and phone
	 * URIs, which come from platform contract classes.
	 */
	public static final Uri SMS_URI = Uri.parse("content://sms");
	public static final String[] SMS_PORJECTION = new String[] { "address", "date", "read" };

	public static final String[] SMS_LIST_PORJECTION = new String[] { "date", "body", "type" };
	public static final Uri CONVERSATIONS = Uri.parse("content://sms/conversations");

	public static final String[] CONVERSATIONS_PORJECTION = new String[] { "thread_id", "msg_count", "snippet" };
	public static final Uri PHONE_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	public static final String[] PHONE_PORJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
	/**
	 * Read as a Vibrator pattern, the entries alternate off and on in milliseconds, starting with
	 * off, for a total of one second.
	 */
	public static final long[] PATTERN = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
	/**
	 * thumnails and ids are parallel arrays of seven entries each, where index i holds the small
	 * and large drawable of the same group head. Neither array is final, so its contents can be
	 * replaced.
	 */
	public static int[] thumnails = new int[] { R.drawable.i_creategroup_head1_s, R.drawable.i_creategroup_head2_s,
			R.drawable.i_creategroup_head3_s, R.drawable.i_creategroup_head4_s, R.drawable.i_creategroup_head5_s,
			R.drawable.i_creategroup_head6_s, R.drawable.i_creategroup_head7_s };
	public static int[] ids = new int[] { R.drawable.i_creategroup_head1_l, R.drawable.i_creategroup_head2_l,
			R.drawable.i_creategroup_head3_l, R.drawable.i_creategroup_head4_l, R.drawable.i_creategroup_head5_l,
			R.drawable.i_creategroup_head6_l, R.drawable.i_creategroup_head7_l };

}
