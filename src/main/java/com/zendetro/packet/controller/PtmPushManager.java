/*
 * Static entry point that turns app requests into Intents for PtmPushService, each started with
 * startService and tagged with an action code under SERVICE_ACTION. init and destory send only a
 * lifecycle code. Every packet-sending method ends in sendRequest, which adds the packet under
 * KEY_SEND_BODY. Packets are either built by PacketUtils or assembled here from a command id, a
 * sequence id from AtomicIntegerUtil and a JSON body, with Total_Length set to the body's byte
 * count plus 12. The class keeps no state of its own, so calls are independent and can be
 * repeated.
 */
package com.zendetro.packet.controller;

import android.content.Context;
import android.content.Intent;

import com.zendetro.domain.FileInfo;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.Msg_Ptm_Calllog_Commit_Req;
import com.zendetro.packet.Msg_Ptm_Ftp_Down;
import com.zendetro.packet.Msg_Ptm_GroupInfo;
import com.zendetro.packet.Msg_Ptm_Login_Req;
import com.zendetro.packet.Msg_Ptm_Notice;
import com.zendetro.packet.Msg_Ptm_Shake_Req;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.service.PtmPushService;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.utils.AtomicIntegerUtil;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PtmPushManager {
	private static final String TAG ="PtmPushManager"; 

	public static final String KEY_SEND_BODY = "KEY_SEND_BODY";
	/**
	 * Extra key holding the int action code; of the codes below, this class sends only
	 * ACTION_CONNECTION, ACTION_SENDREQUEST and ACTION_DESTORY.
	 */
	public static String SERVICE_ACTION = "SERVICE_ACTION";
	/**
	 * Key of the boolean extra that PtmEnventListenerReceiver reads for broadcast code 10009.
	 */
	public static String KEY_CIM_CONNECTION_STATUS = "KEY_CIM_CONNECTION_STATUS";

	public static final int ACTION_CONNECTION = 100;
	public static final int ACTION_CONNECTION_STATUS = 101;
	public static final int ACTION_SENDREQUEST = 102;
	public static final int ACTION_DISCONNECTION = 103;
	public static final int ACTION_DESTORY = 104;
	public static final int ACTION_REGISTER = 105;

	/**
	 * Asks the service to connect; the receivers call this again for every reconnect, and
	 * startService on a running service just delivers another start request.
	 */
	public static void init(Context context){

		Logger.e(TAG, "日志：启动连接服务");
		Intent intent  =new Intent(context,PtmPushService.class);
		intent.putExtra(SERVICE_ACTION, ACTION_CONNECTION);
		context.startService(intent);

	}


	/**
	 * When NetUtils reports no network the request is dropped with no error to the caller. The body
	 * travels as an Intent extra.
	 */
	public static void sendRequest(Context context,PacketHeader body){
		if(NetUtils.isNetConnected(context)){


			Intent intent  =new Intent(context,PtmPushService.class);
			intent.putExtra(KEY_SEND_BODY, body);
			intent.putExtra(SERVICE_ACTION, ACTION_SENDREQUEST);
			context.startService(intent);
		}
	}

	/** 用户登录 设置账号及密码 **/
	public static void setAccount(Context context,String account,String password){
		// account must parse as a decimal int, otherwise Integer.parseInt throws
		// NumberFormatException before anything is sent.
		Msg_Ptm_Login_Req send = PacketUtils.Get_Ptm_Login(Integer.parseInt(account), password);
		sendRequest(context, send);
	}

	/** 按条件获取数据 **/
	public static void getData(Context context, String cmark, String smark, int contacts,int organization, int citys, int onlineStatus){
		// For getData(ctx, "c", "s", 1, 0, 1, 0) the body is
		// {"smark":"s","cmark":"c","contacts":1,"organization":0,"citys":1,"onlinestatus":0}; the
		// strings are appended exactly as given.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"smark\":\"").append(smark).append("\",");
		sb.append("\"cmark\":\"").append(cmark).append("\",");
		sb.append("\"contacts\":").append(contacts).append(",");
		sb.append("\"organization\":").append(organization).append(",");
		sb.append("\"citys\":").append(citys).append(",");
		sb.append("\"onlinestatus\":").append(onlineStatus);
		sb.append("}");
		String json = sb.toString();
		
		Msg_Ptm_Login_Req send = new Msg_Ptm_Login_Req();
		send.setCommand_Id(65537);
		send.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		send.setmJson(json);
		
		int len = 0;
		try {
			// Length is counted in GBK bytes, unlike the UTF-8 counts below; for an ASCII-only
			// body of n characters Total_Length is n + 12.
			len = json.getBytes("GBK").length;
			len += 12;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		send.setTotal_Length(len);
		
		sendRequest(context, send);
	}
	
	/** 获取所有数据 **/
	public static void getAllData(Context context, String cmark, String smark){
		getData(context, cmark, smark, 1, 1, 1, 1);
	}

	/** 发送公告 **/
	public static void sendNotice(Context context,String title,String content,String receiver, List<TreeNode> group){
		Msg_Ptm_Notice send = PacketUtils.getNotice(title, content, receiver, group);
		sendRequest(context, send);
	}
	
	public static void sendNoticeNew(Context context,String title,String content,String receiver, 
			List<TreeNode> group, List<FileInfo> mImageList, List<FileInfo> mFileList){
		PacketHeader send = PacketUtils.getNoticeNew(title, content, receiver, group, mImageList, mFileList);
		sendRequest(context, send);
	}

	/** 提交拨打电话的详细信息 **/
	public static void sendCalllogCommit(Context context, String callPhone, String callDate, int callType, 
			String callUserId, String disposition, int recordType, String mark, int owner_type, int duration){
		Msg_Ptm_Calllog_Commit_Req calllog = PacketUtils.getCalllogCommit(callPhone, callDate, callType, callUserId, 
				disposition, recordType, mark, owner_type, duration);
		sendRequest(context, calllog);
	}
	
	/** 震动请求 **/
	public static void sendVibrator(Context context,int id){
		Msg_Ptm_Shake_Req send = new Msg_Ptm_Shake_Req();
		send.setCommand_Id(65538);
		send.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		// For id 7 the body {"uid":7} is 9 UTF-8 bytes, so Total_Length becomes 21.
		String sb = "{\"uid\":"+id+"}";
        send.setmJson(sb);
        int len = 0;
        try {
        	len = sb.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        send.setTotal_Length(12 + len);
		
		sendRequest(context, send);
	}
	/** 传输拨打记录指令包 **/
	public static void downloadCalllog(Context context, String localCalllog){
		Msg_Ptm_Calllog_Commit_Req send = new Msg_Ptm_Calllog_Commit_Req();
		send.setCommand_Id(65282);
		send.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		// localCalllog goes in as the body unchanged; a null value makes getBytes throw
		// NullPointerException.
		send.setSendJson(localCalllog);
		int len = 0;
		try {
			len = localCalllog.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		send.setTotal_Length(12 + len);
		
		sendRequest(context, send);
	}
	 /** FTP下载 **/
	public static void ftpDown(Context context, String uuid){
		Msg_Ptm_Ftp_Down send = PacketUtils.getFTP(uuid);
		sendRequest(context, send);
	}
	
	/** 创建群组 **/
	public static void createGroup(Context context, String groupName, String groupDesc, String groupNotice){
		Msg_Ptm_GroupInfo send = new Msg_Ptm_GroupInfo();
		// Command 48 with verify flag 0 and a member limit of 255; only name, description and
		// notice come from the caller.
		send.setCommand_Id(48);
		send.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		send.setGroupName(groupName);
		send.setGroupDesc(groupDesc);
		send.setGroupNotice(groupNotice);
		send.setVerify((byte) 0);
		send.setMaxusers((short) 255);
		
		sendRequest(context, send);
	}

	/**
	 * Sends ACTION_DESTORY to the service; a later init sends a new connect request.
	 */
	public static void destory(Context context){

		Intent intent  =new Intent(context,PtmPushService.class);
		intent.putExtra(SERVICE_ACTION, ACTION_DESTORY);
		context.startService(intent);

	}

}
