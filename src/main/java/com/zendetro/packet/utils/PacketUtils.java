/*
 * Converts between the client's message objects (PacketHeader and its Msg_* subclasses) and the
 * binary frames exchanged with the server, and provides factory methods that fill in outgoing
 * requests. Builders set the command id, a sequence id and usually the Total_Length, and packMsg
 * then serializes the object by switching on the command id. Every frame starts with three
 * big-endian ints: total length, command id and sequence id. praseMsgNionew takes an incoming
 * frame whose leading length int is already gone, reads the command id and builds the matching
 * subclass; ids it does not parse come back as a bare PacketHeader. Small helpers handle
 * fixed-width GB2312 strings and the 7-byte packed-digit timestamps both directions use.
 */
package com.zendetro.packet.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.zendetro.domain.ChatRecordBean;
import com.zendetro.domain.FileInfo;
import com.zendetro.domain.LocationInfo;
import com.zendetro.domain.Recent;
import com.zendetro.domain.SMSRecordBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.Msg_Ptm_Alive_Req;
import com.zendetro.packet.Msg_Ptm_Alive_Resp;
import com.zendetro.packet.Msg_Ptm_Buddy;
import com.zendetro.packet.Msg_Ptm_BuddyInfo_Req;
import com.zendetro.packet.Msg_Ptm_BuddyInfo_Resp;
import com.zendetro.packet.Msg_Ptm_BuddyList_Req;
import com.zendetro.packet.Msg_Ptm_BuddyList_Resp;
import com.zendetro.packet.Msg_Ptm_Calllog_Commit_Req;
import com.zendetro.packet.Msg_Ptm_Chatstate_Req;
import com.zendetro.packet.Msg_Ptm_Chatstate_Resp;
import com.zendetro.packet.Msg_Ptm_Client_Req;
import com.zendetro.packet.Msg_Ptm_Data;
import com.zendetro.packet.Msg_Ptm_DiscussExit_Req;
import com.zendetro.packet.Msg_Ptm_DiscussInfo;
import com.zendetro.packet.Msg_Ptm_DiscussInfo_Resp;
import com.zendetro.packet.Msg_Ptm_DiscussList_Req;
import com.zendetro.packet.Msg_Ptm_DiscussList_Resp;
import com.zendetro.packet.Msg_Ptm_Discuss_Invite_Resp;
import com.zendetro.packet.Msg_Ptm_Ftp_Down;
import com.zendetro.packet.Msg_Ptm_Gps;
import com.zendetro.packet.Msg_Ptm_GroupExit_Req;
import com.zendetro.packet.Msg_Ptm_GroupList_Req;
import com.zendetro.packet.Msg_Ptm_GroupMemberInfo_Resp;
import com.zendetro.packet.Msg_Ptm_GroupMember_Add_Req;
import com.zendetro.packet.Msg_Ptm_GroupMember_Req;
import com.zendetro.packet.Msg_Ptm_GroupMember_Resp;
import com.zendetro.packet.Msg_Ptm_Group_Get_Req;
import com.zendetro.packet.Msg_Ptm_Group_InviteResult_Req;
import com.zendetro.packet.Msg_Ptm_Group_Invite_Resp;
import com.zendetro.packet.Msg_Ptm_Location;
import com.zendetro.packet.Msg_Ptm_Login_Req;
import com.zendetro.packet.Msg_Ptm_Login_Resp;
import com.zendetro.packet.Msg_Ptm_Logout_Req;
import com.zendetro.packet.Msg_Ptm_Logout_Resp;
import com.zendetro.packet.Msg_Ptm_Message_Req;
import com.zendetro.packet.Msg_Ptm_Message_Resp;
import com.zendetro.packet.Msg_Ptm_Notice;
import com.zendetro.packet.Msg_Ptm_Notice_Req;
import com.zendetro.packet.Msg_Ptm_Notify_Req;
import com.zendetro.packet.Msg_Ptm_Offline_Req;
import com.zendetro.packet.Msg_Ptm_Offline_Resp;
import com.zendetro.packet.Msg_Ptm_Org;
import com.zendetro.packet.Msg_Ptm_OrgPush;
import com.zendetro.packet.Msg_Ptm_Org_Req;
import com.zendetro.packet.Msg_Ptm_Org_Resp;
import com.zendetro.packet.Msg_Ptm_Password_Req;
import com.zendetro.packet.Msg_Ptm_Password_Resp;
import com.zendetro.packet.Msg_Ptm_Postion_Req;
import com.zendetro.packet.Msg_Ptm_Postion_Resp;
import com.zendetro.packet.Msg_Ptm_PresenceReq;
import com.zendetro.packet.Msg_Ptm_PresenceResp;
import com.zendetro.packet.Msg_Ptm_Read_Req;
import com.zendetro.packet.Msg_Ptm_SMS_Req;
import com.zendetro.packet.Msg_Ptm_Shake_Req;
import com.zendetro.packet.Msg_Ptm_Shake_Resp;
import com.zendetro.packet.Msg_Ptm_UpNotify_Req;
import com.zendetro.packet.Msg_Recent_Msg_Req;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.PacketHeader;
import com.zendetro.service.MyUploadLocationService;
import com.zendetro.utils.Arithmetic;
import com.zendetro.utils.AtomicIntegerUtil;
import com.zendetro.utils.CommonUtil;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.FaceUtil;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.UniqId;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members and no fields besides TAG, so calls share no state here. The exceptions are
 * getcreattime, which reads the clock, and the 0x800c0000 branch of the parser, which writes
 * static fields of MyUploadLocationService.
 */
@SuppressLint("ParserError")
public class PacketUtils {
	private static final String TAG = "PacketUtils";

	/**
	 * Serializes an outgoing request by its command id. Each case casts msg to the subclass it
	 * expects, writes the header ints and then the body in a fixed order. The method returns null
	 * when no case matches, or when the cast or a write throws; the catch blocks swallow the
	 * exception. data is assigned only after the last write, so a failure part way through never
	 * yields a partial frame. Except for the message commands, the length int is copied from
	 * Total_Length as the builder set it, so the builder's arithmetic must match the bytes written
	 * here.
	 */
	public static byte[] packMsg(PacketHeader msg) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		byte[] data = null;
		int command_Id = msg.getCommand_Id();
		switch (command_Id) {
		// Login response layout: status int, the authenticator bytes exactly as stored (their
		// count is not checked), then one version byte.
		case 0x80000001:
			try {
				Msg_Ptm_Login_Resp ptm_login_resp = (Msg_Ptm_Login_Resp) msg;
				dos.writeInt(ptm_login_resp.getTotal_Length());
				dos.writeInt(ptm_login_resp.getCommand_Id());
				dos.writeInt(ptm_login_resp.getSequence_Id());
				dos.writeInt(ptm_login_resp.getStatus());
				dos.write(ptm_login_resp.getAuthenticatorPTM());
				dos.writeByte(ptm_login_resp.getVersion());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0x80000002:
			try {
				Msg_Ptm_Logout_Resp ptm_logout_resp = (Msg_Ptm_Logout_Resp) msg;
				dos.writeInt(ptm_logout_resp.getTotal_Length());
				dos.writeInt(ptm_logout_resp.getCommand_Id());
				dos.writeInt(ptm_logout_resp.getSequence_Id());
				dos.writeInt(ptm_logout_resp.getStatus());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0x8000000b:
			try {
				Msg_Ptm_PresenceResp ptm_PresenceResp = (Msg_Ptm_PresenceResp) msg;
				dos.writeInt(ptm_PresenceResp.getTotal_Length());
				dos.writeInt(ptm_PresenceResp.getCommand_Id());
				dos.writeInt(ptm_PresenceResp.getSequence_Id());
				dos.writeInt(ptm_PresenceResp.getFromid());
				dos.writeByte(ptm_PresenceResp.getStatus());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Login request layout: source address, authenticator bytes, timestamp int, version byte,
		// device int. Get_Ptm_Login sets 57; the fixed parts come to 12 + 4 + 4 + 1 + 4 = 25,
		// which leaves 32 bytes for the authenticator.
		case 1:
			try {
				Msg_Ptm_Login_Req ptm_longin_req = (Msg_Ptm_Login_Req) msg;
				dos.writeInt(ptm_longin_req.getTotal_Length());
				dos.writeInt(ptm_longin_req.getCommand_Id());
				dos.writeInt(ptm_longin_req.getSequence_Id());
				dos.writeInt(ptm_longin_req.getSource_Addr());
				dos.write(ptm_longin_req.getAuthenticatorSource());
				dos.writeInt(ptm_longin_req.getTimestamp());
				dos.writeByte(ptm_longin_req.getVersion());
				dos.writeInt(ptm_longin_req.getDervice());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// 退出登录
			try {
				Msg_Ptm_Logout_Req ptm_logout_req = (Msg_Ptm_Logout_Req) msg;
				dos.writeInt(ptm_logout_req.getTotal_Length());
				dos.writeInt(ptm_logout_req.getCommand_Id());
				dos.writeInt(ptm_logout_req.getSequence_Id());
				dos.writeInt(ptm_logout_req.getUserid());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				Msg_Ptm_Org_Req ptm_org_req = (Msg_Ptm_Org_Req) msg;
				dos.writeInt(ptm_org_req.getTotal_Length());
				dos.writeInt(ptm_org_req.getCommand_Id());
				dos.writeInt(ptm_org_req.getSequence_Id());
				dos.writeInt(ptm_org_req.getUserid());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		// Buddy list request: user id plus one extra byte, which is the 17 set by getBuddyList (12
		// + 4 + 1).
		case 4:
			
			try {
				Msg_Ptm_BuddyList_Req ptm_buddylist_req = (Msg_Ptm_BuddyList_Req) msg;
				Logger.i(TAG, "发消息好友" + ptm_buddylist_req.getTotal_Length());
				dos.writeInt(ptm_buddylist_req.getTotal_Length());
				dos.writeInt(ptm_buddylist_req.getCommand_Id());
				dos.writeInt(ptm_buddylist_req.getSequence_Id());
				dos.writeInt(ptm_buddylist_req.getUserid());
				dos.writeByte(ptm_buddylist_req.getExtra());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// There is no flush before toByteArray here. A DataOutputStream writes straight into the
		// ByteArrayOutputStream without buffering, so the array already holds all 16 bytes (header
		// plus user id).
		case 6:
			try {
				Msg_Ptm_BuddyInfo_Req ptm_budddyinfo_resp = (Msg_Ptm_BuddyInfo_Req) msg;
				dos.writeInt(ptm_budddyinfo_resp.getTotal_Length());
				dos.writeInt(ptm_budddyinfo_resp.getCommand_Id());
				dos.writeInt(ptm_budddyinfo_resp.getSequence_Id());
				dos.writeInt(ptm_budddyinfo_resp.getUserid());
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 393216 is 0x60000 and 96 is 0x60. These are the ids getmessage picks for chatType 2 and
		// 1, while 9 is the one-to-one case. All three share one layout. Unlike most cases, the
		// length field here is computed from the content and does not come from Total_Length.
		case 393216:
		case 96:
		case 9:
			try {
				Msg_Ptm_Message_Req ptm_message_req = (Msg_Ptm_Message_Req) msg;
				Logger.i(TAG, "发送消息好友" + ptm_message_req.getTotal_Length() + "4");
				// The fixed part is 36 bytes: 12 header + 4 sender + 4 receiver + 7 datetime + 6
				// style bytes (size, attr, facename, red, green, blue) + 2 msgid + 1 autoreply.
				int totallen = 36;
				String msgcontent = ptm_message_req.getMsgcontent();
				Logger.i(TAG, "发送的消息内容====" + msgcontent);
				msgcontent = FaceUtil.splitStr(msgcontent, "2323");
				// The content is split into newline-separated pieces after FaceUtil.splitStr.
				// Empty pieces are skipped in this length pass and again in the write pass below,
				// so they add nothing to the frame.
				String[] msgarr = msgcontent.split("\n");
				// 计算消息的字节长度
				for (int i = 0; i < msgarr.length; i++) {
					String msgtemp = msgarr[i];
					if (msgtemp.equals("")) {
						continue;
					}
					int msgtemplen = 0;
					msgtemplen = msgtemp.getBytes("GB2312").length;
					Logger.i(TAG, "发送信息" + msgtemp + "长度" + msgtemplen);
					// A piece that matches the face pattern costs 2 bytes: a type byte and an id
					// byte. Any other piece costs 3 bytes plus its GB2312 length: a type byte, a
					// short length and the text. For example, a text piece "hi" followed by one
					// face piece gives 36 + (3 + 2) + 2 = 43.
					String regEx = "f0[0-7 ][0-9]";
					if (FaceUtil.findReturn(msgtemp, regEx)) { // f0
																// 和两个数字
						totallen += 2;
					} else { // 不是表情
						totallen = totallen + 3 + msgtemplen;
					}
				}
				// File messages ignore the pieces and use a fixed 56. That leaves 20 bytes after
				// the 36-byte fixed part for the type byte 3, the uuid bytes, a zero short and a
				// zero byte.
				if (ptm_message_req.getMsgtype() == 3) {
					totallen = 56;
				}
				dos.writeInt(totallen);
				Logger.i(TAG, "发送消息包的长度：" + totallen + 20);
				dos.writeInt(ptm_message_req.getCommand_Id());
				dos.writeInt(ptm_message_req.getSequence_Id());
				dos.writeInt(ptm_message_req.getFromuserid());
				dos.writeInt(ptm_message_req.getTouserid());
				// writeString pads the datetime to exactly 7 bytes. If its GB2312 form is longer
				// than 7 it throws an IOException, which the catch below turns into a null result.
				writeString(dos, 7, ptm_message_req.getDatetime());
				dos.writeByte(ptm_message_req.getSize());
				dos.writeByte(ptm_message_req.getAttr());
				dos.writeByte(ptm_message_req.getFacename());
				dos.writeByte(ptm_message_req.getRed());
				dos.writeByte(ptm_message_req.getGreen());
				dos.writeByte(ptm_message_req.getBlue());
				dos.writeShort(ptm_message_req.getMsgid());
				dos.writeByte(ptm_message_req.getAutoreply());
				// 文件消息：写入类型3和文件uuid
				if (ptm_message_req.getMsgtype() == 3) {
					dos.writeByte(3);

					dos.write(ptm_message_req.getUuid());
					dos.writeShort(0);
					dos.writeByte(0);
					String fileUuid=UniqId.getInstance().bytes2string(ptm_message_req.getUuid());
				Logger.i(TAG,"上传的文件UUID:"+fileUuid);
				} else {
					// This pass must skip and classify pieces exactly as the length pass above
					// did. If the two passes disagree, the length int no longer matches the bytes
					// that follow.
					for (int i = 0; i < msgarr.length; i++) {
						String msgtemp = msgarr[i];
						if (msgtemp.equals("")) {
							continue;
						}
						Logger.i(TAG, "发送信息" + msgtemp);
						int msgtemplen = 0;
						msgtemplen = msgtemp.getBytes("GB2312").length;
						String zengze = "f0[0-7 ][0-9]";
						Logger.i(TAG, "消息表情接续处理了：" + msgtemp);
						if (FaceUtil.findReturn(msgtemp, zengze)) { // 是表情
							dos.writeByte(2);
							// The face id goes out as a single byte, so ids above 127 appear
							// negative on the wire. The parser adds 256 back when it reads a
							// negative id.
							int emoid = FaceUtil.traEmoid(msgtemp);
							Logger.i(TAG, "解析消息表情" + emoid);
							dos.writeByte(emoid);
						} else {
							Logger.i(TAG, "解析消息");
							dos.writeByte(1);
							dos.writeShort(msgtemplen);
							// The length passed to writeString equals the text's own GB2312
							// length, so no zero padding is added after the text.
							writeString(dos, msgtemplen, msgtemp);
						}
					}
				}
				dos.flush();
				data = bos.toByteArray();
				Logger.i(TAG, "消息包的总长度" + data.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Presence request: a single status byte after the header, which is the 13 (12 + 1) that
		// getpesencereq sets.
		case 11:
			try {
				Msg_Ptm_PresenceReq ptm_PresenceReq = (Msg_Ptm_PresenceReq) msg;
				dos.writeInt(ptm_PresenceReq.getTotal_Length());
				dos.writeInt(ptm_PresenceReq.getCommand_Id());
				dos.writeInt(ptm_PresenceReq.getSequence_Id());
				dos.writeByte(ptm_PresenceReq.getStatus());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 12:
			try {
				Msg_Ptm_Alive_Req ptm_alive_resp = (Msg_Ptm_Alive_Req) msg;
				dos.writeInt(ptm_alive_resp.getTotal_Length());
				dos.writeInt(ptm_alive_resp.getCommand_Id());
				dos.writeInt(ptm_alive_resp.getSequence_Id());
				dos.writeInt(ptm_alive_resp.getUserid());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 15:

			try {
				// The body is just the uuid bytes. getFTP sets 28, which is the 12-byte header
				// plus the 16 bytes that get16UUID is expected to produce.
				Msg_Ptm_Ftp_Down ftp = (Msg_Ptm_Ftp_Down) msg;
				dos.writeInt(ftp.getTotal_Length());
				dos.writeInt(ftp.getCommand_Id());
				dos.writeInt(ftp.getSequence_Id());
				dos.write(ftp.getUuid());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 16:
			try {
				Msg_Ptm_GroupList_Req ptm_group_req = (Msg_Ptm_GroupList_Req) msg;

				dos.writeInt(ptm_group_req.getTotal_Length());
				dos.writeInt(ptm_group_req.getCommand_Id());
				dos.writeInt(ptm_group_req.getSequence_Id());
				dos.writeInt(ptm_group_req.getUserid());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

			case 17:
				try {
					// The JSON is written as UTF-8, and getLocation sets Total_Length from the
					// UTF-8 byte count plus 12. Both sides must use the same charset or the length
					// int is off.
					Msg_Ptm_Location location= (Msg_Ptm_Location) msg;
					dos.writeInt(location.getTotal_Length());
					dos.writeInt(location.getCommand_Id());
					dos.writeInt(location.getSequence_Id());
					dos.write(location.getmJson().getBytes("UTF-8"));
					dos.flush();
					data = bos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
		case 32:
			try{
				Msg_Ptm_GroupMember_Req ptm_groupmember_req=(Msg_Ptm_GroupMember_Req) msg;
				dos.writeInt(ptm_groupmember_req.getTotal_Length());
				dos.writeInt(ptm_groupmember_req.getCommand_Id());
				dos.writeInt(ptm_groupmember_req.getSequence_Id());
				dos.writeInt(ptm_groupmember_req.getUserid());
				dos.flush();
				data=bos.toByteArray();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
			
		case 144:
			try{
				System.out.println("发送群邀请验证包！");
				 // Group invite result: group id, user id and one reject byte, which is the 21 (12
				 // + 4 + 4 + 1) set by getInviteReq.
				 Msg_Ptm_Group_InviteResult_Req invite_req=(Msg_Ptm_Group_InviteResult_Req) msg;
				 System.out.println("发送群邀请验证包！"+invite_req.toString());
				dos.writeInt(invite_req.getTotal_Length());
				dos.writeInt(invite_req.getCommand_Id());
				dos.writeInt(invite_req.getSequence_Id());
				dos.writeInt(invite_req.getGid());
				dos.writeInt(invite_req.getUserId());
				dos.writeByte(invite_req.getReject());
				dos.flush();
				data=bos.toByteArray();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 208:
			
			try{
				Msg_Ptm_Group_Get_Req groupGet_req=(Msg_Ptm_Group_Get_Req) msg;
				Logger.i(TAG, "发送群详情请求包！");
				dos.writeInt(groupGet_req.getTotal_Length());
				dos.writeInt(groupGet_req.getCommand_Id());
				dos.writeInt(groupGet_req.getSequence_Id());
				dos.writeInt(groupGet_req.getGid());
				dos.flush();
				data=bos.toByteArray();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0x1000:
		case 0xF003:
		case 0xF004:
		case 0xF005:
		case 0xF007:
			try {
				// Used for 0x1000 (the getFtpUpNotify overload without chatType) and for
				// 0xF003/0xF005/0xF007 (chatType 0/1/2). The builders set 100, which is 12 header
				// + uuid + 4 oid + 64 name + 4 length, so the uuid is expected to take 16 bytes.
				Msg_Ptm_UpNotify_Req ptm_uponotify_resp = (Msg_Ptm_UpNotify_Req) msg;
				dos.writeInt(ptm_uponotify_resp.getTotal_Length());
				dos.writeInt(ptm_uponotify_resp.getCommand_Id());
				dos.writeInt(ptm_uponotify_resp.getSequence_Id());
				dos.write(ptm_uponotify_resp.getUuidbyte());
				dos.writeInt(ptm_uponotify_resp.getOid());
				// 文件名超过64字节时只保留最后10个字符
				if (ptm_uponotify_resp.getFilename().getBytes("GB2312").length > 64) {
					String filename = ptm_uponotify_resp.getFilename();
					int end = filename.length();
					int start = end - 10;
					filename = filename.substring(start, end);
					ptm_uponotify_resp.setFilename(filename);
				}
				writeString(dos, 64, ptm_uponotify_resp.getFilename());
				dos.writeInt(ptm_uponotify_resp.getFilelen());
				dos.flush();
				data = bos.toByteArray();
				Logger.i(TAG, "发送文件上传通知包了" + ptm_uponotify_resp.toString() + "消息包大小" + data.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4369:
			try{
				Msg_Ptm_Read_Req test=(Msg_Ptm_Read_Req) msg;
				dos.writeInt(test.getTotal_Length());
				dos.writeInt(test.getCommand_Id());
				dos.writeInt(test.getSequence_Id());
				dos.write(test.getBytes());
				dos.flush();
				data=bos.toByteArray();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8192:
			try {
				// Notify layout: oid, fromuser, uuid bytes, 64-byte zero-padded name and file
				// length. No shortening happens here, so a name longer than 64 GB2312 bytes makes
				// writeString throw, and the result is null.
				Msg_Ptm_Notify_Req ptm_onotify_resp = (Msg_Ptm_Notify_Req) msg;
				dos.writeInt(ptm_onotify_resp.getTotal_Length());
				dos.writeInt(ptm_onotify_resp.getCommand_Id());
				dos.writeInt(ptm_onotify_resp.getSequence_Id());
				dos.writeInt(ptm_onotify_resp.getOid());
				dos.writeInt(ptm_onotify_resp.getFromuser());
				dos.write(ptm_onotify_resp.getUuidbyte());
				writeString(dos, 64, ptm_onotify_resp.getFilename());
				dos.writeInt(ptm_onotify_resp.getFilelen());
				Logger.i(TAG,"发送文件上传通知包了"+ptm_onotify_resp.getFromuser());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 16384:
			try {
				// Notice layout: a zero byte, the group count, one int per type-0 node, the
				// employee count, one int per type-1 node, then receiver, title and content in
				// GBK. The title has a one-byte length prefix; receiver and content have short
				// prefixes. getNotice computes the counts and the matching Total_Length.
				Msg_Ptm_Notice notice=(Msg_Ptm_Notice) msg;
				dos.writeInt(notice.getTotal_Length());
				dos.writeInt(notice.getCommand_Id());
				dos.writeInt(notice.getSequence_Id());
				dos.writeByte(0);
				dos.writeShort(notice.getGroupCount());
				if(notice.getGroupCount()>0){
					for(TreeNode node:notice.getGroup()){
						if(node.getType()==0){
							// Group node ids carry a two-character prefix that is dropped before
							// parsing. For example, "ab12" is written as 12. A remainder that is
							// not a number throws, and the method returns null.
							dos.writeInt(Integer.parseInt(node.getId().substring(2)));
						}
					}
				}
				dos.writeShort(notice.getEmployeeCount());
				if(notice.getEmployeeCount()>0){
					for(TreeNode node:notice.getGroup()){
						if(node.getType()==1){
							dos.writeInt(Integer.parseInt(node.getId()));
						}
					}
				}
				dos.writeShort(notice.getReceiver().getBytes("GBK").length);
				dos.write(notice.getReceiver().getBytes("GBK"));
				dos.writeByte(notice.getTitle().getBytes("GBK").length);
				dos.write(notice.getTitle().getBytes("GBK"));
				dos.writeShort(notice.getContent().getBytes("GBK").length);
				dos.write(notice.getContent().getBytes("GBK"));
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0x4001: // 公告请求数据包
		case 0x10001:
			try {
				// 0x4001 (built by getNoticeNew) and 0x10001 send only the JSON text, encoded as
				// GBK after the header. The builder's Total_Length must also be counted in GBK.
				PacketHeader newLogin = (PacketHeader) msg;
				dos.writeInt(newLogin.getTotal_Length());
				dos.writeInt(newLogin.getCommand_Id());
				dos.writeInt(newLogin.getSequence_Id());
				dos.write(newLogin.getmJson().getBytes("GBK"));
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0xe000:// 最新消息联系人
			
			try {
				// Recent-contacts request: an id int and a type byte, which is the 17 set by
				// getRecentContacts.
				Msg_Recent_Msg_Req recent = (Msg_Recent_Msg_Req) msg;
				dos.writeInt(recent.getTotal_Length());
				dos.writeInt(recent.getCommand_Id());
				dos.writeInt(recent.getSequence_Id());
				dos.writeInt(recent.getId());
				dos.writeByte(recent.getType());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0xf000://删除最近联系人
			try {
				// The delete variant puts a zero byte before the id and type, giving the 18 (12 +
				// 1 + 4 + 1) set by deleteRecent.
				Msg_Recent_Msg_Req delRecent = (Msg_Recent_Msg_Req) msg;
				dos.writeInt(delRecent.getTotal_Length());
				dos.writeInt(delRecent.getCommand_Id());
				dos.writeInt(delRecent.getSequence_Id());
				dos.writeByte(0);
				dos.writeInt(delRecent.getId());
				dos.writeByte(delRecent.getType());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case 0xf001:
			try {
				// Header only, 12 bytes, as getofflinereq sets.
				Msg_Ptm_Offline_Req ptm_offline_resp = (Msg_Ptm_Offline_Req) msg;
				dos.writeInt(ptm_offline_resp.getTotal_Length());
				dos.writeInt(ptm_offline_resp.getCommand_Id());
				dos.writeInt(ptm_offline_resp.getSequence_Id());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0xf002:
			try {
				// The two password hashes follow the user id with no length prefix.
				// Get_Ptm_Password sets 80, which leaves 64 bytes for both after the 16-byte
				// header and user id.
				Msg_Ptm_Password_Req ptm_password_resp = (Msg_Ptm_Password_Req) msg;
				dos.writeInt(ptm_password_resp.getTotal_Length());
				dos.writeInt(ptm_password_resp.getCommand_Id());
				dos.writeInt(ptm_password_resp.getSequence_Id());
				dos.writeInt(ptm_password_resp.getUserid());
				
				dos.write(ptm_password_resp.getOldpass());
				dos.write(ptm_password_resp.getNewpass());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0xf011:
			try {
				// Position layout: from, to, a 64-byte lat/long field, a 100-byte position field
				// and a 7-byte datetime. 12 + 4 + 4 + 64 + 100 + 7 = 191, the value getPostion
				// sets.
				Msg_Ptm_Postion_Req ptm_postion_resp = (Msg_Ptm_Postion_Req) msg;
				dos.writeInt(ptm_postion_resp.getTotal_Length());
				dos.writeInt(ptm_postion_resp.getCommand_Id());
				dos.writeInt(ptm_postion_resp.getSequence_Id());
				dos.writeInt(ptm_postion_resp.getFromuserid());
				dos.writeInt(ptm_postion_resp.getTouserid());
				writeString(dos, 64, ptm_postion_resp.getLatlong());
				writeString(dos, 100, ptm_postion_resp.getPostion());
				writeString(dos, 7, ptm_postion_resp.getDatetime());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0xF020:
			try {
				// The JSON-bodied cases do not all use the same charset. 0xF020, 0xF030, 0xF031,
				// 0xFF01, 0xFF02, 0xFF10 and 0x10002 are written as UTF-8. 0xF032, 0xa0000,
				// 0xc0000, 0xd0000, 0xd0001, 0x4001 and 0x10001 are written as GBK. Each builder
				// computes its length in the matching charset.
				Msg_Ptm_Client_Req clientReq=(Msg_Ptm_Client_Req) msg;
				dos.writeInt(clientReq.getTotal_Length());
				dos.writeInt(clientReq.getCommand_Id());
				dos.writeInt(clientReq.getSequence_Id());
				dos.write(clientReq.getmJson().getBytes("UTF-8"));
				dos.flush();
				data=bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0xF030:
			try {
				Msg_Ptm_Notice_Req noticeReq=(Msg_Ptm_Notice_Req) msg;
				dos.writeInt(noticeReq.getTotal_Length());
				dos.writeInt(noticeReq.getCommand_Id());
				dos.writeInt(noticeReq.getSequence_Id());
				dos.write(noticeReq.getmJson().getBytes("UTF-8"));
				dos.flush();
				data=bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;	
	
		case 0xf031:
			try {
				Msg_Ptm_Notice_Req state=(Msg_Ptm_Notice_Req) msg;
				dos.writeInt(state.getTotal_Length());
				dos.writeInt(state.getCommand_Id());
				dos.writeInt(state.getSequence_Id());
				dos.write(state.getmJson().getBytes("UTF-8"));
				dos.flush();
				data=bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0xF032:
			try {
				// GBK here matches getReadReq, which counts the JSON's GBK bytes plus 12.
				Msg_Ptm_Read_Req read_req=(Msg_Ptm_Read_Req) msg;
				dos.writeInt(read_req.getTotal_Length());
				dos.writeInt(read_req.getCommand_Id());
				dos.writeInt(read_req.getSequence_Id());
				dos.write(read_req.getmJson().getBytes("GBK"));
				Logger.e("PacketUtils", "公告已读取，向服务器发送回执2");
				dos.flush();
				data=bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0xFF01:
			try {
				Msg_Ptm_Calllog_Commit_Req calllogReq=(Msg_Ptm_Calllog_Commit_Req) msg;
				dos.writeInt(calllogReq.getTotal_Length());
				dos.writeInt(calllogReq.getCommand_Id());
				dos.writeInt(calllogReq.getSequence_Id());
				dos.write(calllogReq.getmJson().getBytes("UTF-8"));
				dos.flush();
				data=bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0xFF02:
			try {
				// This case writes getSendJson and not getmJson, so Total_Length must be computed
				// from that string's UTF-8 bytes.
				Msg_Ptm_Calllog_Commit_Req downloadCalllogReq=(Msg_Ptm_Calllog_Commit_Req) msg;
				dos.writeInt(downloadCalllogReq.getTotal_Length());
				dos.writeInt(downloadCalllogReq.getCommand_Id());
				dos.writeInt(downloadCalllogReq.getSequence_Id());
				dos.write(downloadCalllogReq.getSendJson().getBytes("UTF-8"));
				dos.flush();
				data=bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0xFF10:
			try {
				Msg_Ptm_SMS_Req smsReq=(Msg_Ptm_SMS_Req) msg;
				dos.writeInt(smsReq.getTotal_Length());
				dos.writeInt(smsReq.getCommand_Id());
				dos.writeInt(smsReq.getSequence_Id());
				dos.write(smsReq.getmJson().getBytes("UTF-8"));
				dos.flush();
				data=bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0xb0000:
			try {
				// Header only. getAddressList sets 12 for this id.
				dos.writeInt(msg.getTotal_Length());
				dos.writeInt(msg.getCommand_Id());
				dos.writeInt(msg.getSequence_Id());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
			
			case 0x10000:
			
				System.out.println("发送讨论组");
			try {
				Msg_Ptm_DiscussList_Req ptm_discuss_req = (Msg_Ptm_DiscussList_Req) msg;

				dos.writeInt(ptm_discuss_req.getTotal_Length());
				dos.writeInt(ptm_discuss_req.getCommand_Id());
				dos.writeInt(ptm_discuss_req.getSequence_Id());
				dos.writeInt(ptm_discuss_req.getUserid());
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0x10002:
			try {
				Msg_Ptm_Shake_Req shakeReq=(Msg_Ptm_Shake_Req) msg;
				dos.writeInt(shakeReq.getTotal_Length());
				dos.writeInt(shakeReq.getCommand_Id());
				dos.writeInt(shakeReq.getSequence_Id());
				dos.write(shakeReq.getmJson().getBytes("UTF-8"));
				dos.flush();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
				
			case 0xa0000:
			try{
				// GBK JSON body. getAddress builds it as {"uid":<id>}, with the id left unquoted.
				PacketHeader pack = (PacketHeader) msg;
				dos.writeInt(pack.getTotal_Length());
				dos.writeInt(pack.getCommand_Id());
				dos.writeInt(pack.getSequence_Id());
				dos.write(pack.getmJson().getBytes("GBK"));
				dos.flush();
				data = bos.toByteArray();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			case 0xc0000:
				try {
					// Used by uploadLocation (0x000C0000); the server's 0x800c0000 reply is
					// handled in praseMsgNionew.
					Msg_Ptm_Read_Req loadLocation = (Msg_Ptm_Read_Req) msg;
					dos.writeInt(loadLocation.getTotal_Length());
					dos.writeInt(loadLocation.getCommand_Id());
					dos.writeInt(loadLocation.getSequence_Id());
					dos.write(loadLocation.getmJson().getBytes("GBK"));
					dos.flush();
					data = bos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0xd0000:
				try {
					// Used by getNewMessageList; the 0x800d0000 reply carries the records as GBK
					// JSON.
					Msg_Ptm_Read_Req newMsgReq = (Msg_Ptm_Read_Req) msg;
					dos.writeInt(newMsgReq.getTotal_Length());
					dos.writeInt(newMsgReq.getCommand_Id());
					dos.writeInt(newMsgReq.getSequence_Id());
					dos.write(newMsgReq.getmJson().getBytes("GBK"));
					dos.flush();
					data = bos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0xd0001:
				try {
					// Used by getNewSMSMessageList; the reply is 0x800d0001.
					Msg_Ptm_Read_Req newSMSReq = (Msg_Ptm_Read_Req) msg;
					dos.writeInt(newSMSReq.getTotal_Length());
					dos.writeInt(newSMSReq.getCommand_Id());
					dos.writeInt(newSMSReq.getSequence_Id());
					dos.write(newSMSReq.getmJson().getBytes("GBK"));
					dos.flush();
					data = bos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0x1000003:
				try{
					// Header only, 12 bytes, as getStrutsList sets. The 0x81000003 reply carries
					// the structure as UTF-8 text.
					dos.writeInt(msg.getTotal_Length());
					dos.writeInt(msg.getCommand_Id());
					dos.writeInt(msg.getSequence_Id());
					dos.flush();
					data = bos.toByteArray();
				}catch(Exception e){
					e.printStackTrace();
				}

				break;
				
			case 0x1000009:
				try {
					// The first step writes the whole object's toString() as GBK. The three
					// follow-up ids below write getProcess() instead. In every case Total_Length
					// must already equal that text's GBK length plus 12.
					MustSentMessage ms1 = (MustSentMessage) msg;
					dos.writeInt(ms1.getTotal_Length());
					dos.writeInt(ms1.getCommand_Id());
					dos.writeInt(ms1.getSequence_Id());
					Logger.e(TAG,"发送必达协议流程1："+ms1.toString());
					dos.write(ms1.toString().getBytes("GBK"));
					dos.flush();
					data=bos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0x81000009:
				try {
					MustSentMessage ms2 = (MustSentMessage) msg;
					dos.writeInt(ms2.getTotal_Length());
					dos.writeInt(ms2.getCommand_Id());
					dos.writeInt(ms2.getSequence_Id());
					dos.write(ms2.getProcess().getBytes("GBK"));
					dos.flush();
					data=bos.toByteArray();
					Logger.e(TAG,"发送必达协议流程3："+ms2.getProcess());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 0x91000009:
				try {
					MustSentMessage ms3 = (MustSentMessage) msg;
					dos.writeInt(ms3.getTotal_Length());
					dos.writeInt(ms3.getCommand_Id());
					dos.writeInt(ms3.getSequence_Id());
					dos.write(ms3.getProcess().getBytes("GBK"));
					dos.flush();
					data=bos.toByteArray();
					Logger.e(TAG,"发送必达协议流程5："+ms3.getProcess());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 0xA1000009:
				try {
					MustSentMessage ms4 = (MustSentMessage) msg;
					dos.writeInt(ms4.getTotal_Length());
					dos.writeInt(ms4.getCommand_Id());
					dos.writeInt(ms4.getSequence_Id());
					dos.write(ms4.getProcess().getBytes("GBK"));
					dos.flush();
					data=bos.toByteArray();
					Logger.e(TAG,"发送必达协议流程8："+ms4.getProcess());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
		}
		return data;
	}

	/**
	 * 这里解析服务器返回的包 并返回包类型。
	 * 
	 * @param msg
	 * @return
	 */

	public static PacketHeader praseMsgNionew(byte[] msg) {
		// Parses one incoming frame. msg must begin at the command id, because the 4-byte length
		// field has already been removed. A generic header is filled first; each case either
		// replaces it with a subclass (usually copying the header over), stores a body string in
		// mJson on the generic header, or only logs. For unknown or log-only ids the bare header
		// comes back with its body unread. Any exception, including EOFException from a short
		// frame, a NumberFormatException or a JSONException, makes the method return null.
		ByteArrayInputStream bais = new ByteArrayInputStream(msg);
		DataInputStream dis = new DataInputStream(bais);
		PacketHeader packetHead = null;
		try {
			// The length is rebuilt by adding back the 4 bytes the caller stripped. For example, a
			// 26-byte array gives 30, and every "Total_Length - 12" body size below then equals
			// the bytes left after the command and sequence ints (30 - 12 = 18 = 26 - 8).
			int totalLen = msg.length + 4;
			int command_Id = dis.readInt();
			int sequenceId = dis.readInt();
			packetHead = new PacketHeader();
			packetHead.setTotal_Length(totalLen);
			Logger.i(TAG, "消息解包开始了" + packetHead.getTotal_Length());
			packetHead.setCommand_Id(command_Id);
			packetHead.setSequence_Id(sequenceId);
			switch (command_Id) {
			case 0x80000001:
				// Login response: status int, a 16-byte authenticator read as text and turned back
				// into bytes in the default charset, a version byte and a type int.
				Msg_Ptm_Login_Resp ptm_login_resp = new Msg_Ptm_Login_Resp();
				copyHead(packetHead, ptm_login_resp);
				int status = dis.readInt();
				String textresp = Utils.readString(dis, 16);
				byte[] auth = textresp.getBytes();
				byte verSion = dis.readByte();
				int sType = dis.readInt();
				Logger.e(TAG,"PTM_LOGIN_RESP:"+sType);
				Logger.e(TAG,"解析登录返回包" + status);
				ptm_login_resp.setType(sType);
				ptm_login_resp.setStatus(status);
				ptm_login_resp.setAuthenticatorPTM(auth);
				ptm_login_resp.setVersion(verSion);
				packetHead = ptm_login_resp;
				break;

			case 0x80000002:
				// 退出登录返回
				Msg_Ptm_Logout_Resp ptm_logout_resp = new Msg_Ptm_Logout_Resp();
				copyHead(packetHead, ptm_logout_resp);
				byte logoutstatus = dis.readByte();
				ptm_logout_resp.setStatus(logoutstatus);
				packetHead = ptm_logout_resp;
				break;
			case 0x80000003:
				Logger.i(TAG, "解析部门开始了");
				Msg_Ptm_Org_Resp ptm_org_resp = new Msg_Ptm_Org_Resp();
				copyHead(packetHead, ptm_org_resp);
				int orgstate=dis.readInt();
			
				Logger.i(TAG, "获取"+orgstate);
				// Each department record is 57 bytes: id 4 + parent id 4 + 48-byte name + 1 sort
				// byte. The 16 covers the header plus the status int. For example, a total of 130
				// gives (130 - 16) / 57 = 2 records.
				int orgcount = (ptm_org_resp.getTotal_Length()-16) / 57;
				Logger.i(TAG, "获取部门个数"+orgcount);
				
				List<Msg_Ptm_Org> ptm_org_list = new ArrayList<Msg_Ptm_Org>();
				while (orgcount > 0) {
					orgcount--;
					Msg_Ptm_Org orginfo = new Msg_Ptm_Org();
					int id = dis.readInt();
					int pid = dis.readInt();
					String name = readString(dis, 48);
					byte sortid = dis.readByte();
					orginfo.setId(id);
					orginfo.setPid(pid);
					orginfo.setName(name);
					orginfo.setSortid(sortid);
					Logger.i(TAG, "获取的部门名"+orginfo.getName());
					ptm_org_list.add(orginfo);
				}
				Logger.i(TAG, "解析部门个数"+ptm_org_list.size());
				ptm_org_resp.setOrglist(ptm_org_list);
				packetHead = ptm_org_resp;
				break;
				
			case 0x80000004:
				Msg_Ptm_BuddyList_Resp ptm_buddylist_resp = new Msg_Ptm_BuddyList_Resp();
				copyHead(packetHead, ptm_buddylist_resp);
				dis.readInt();
				// Each buddy record is 10 bytes: user id 4 + dept id 4 + online byte + sort byte.
				// For example, a total of 46 gives 3 buddies.
				int listCount =  (ptm_buddylist_resp.getTotal_Length()-16)/ 10;
				List<Msg_Ptm_Buddy> BuddyLists = new ArrayList<Msg_Ptm_Buddy>();
				while (listCount > 0) {
					listCount--;
					Msg_Ptm_Buddy buddy = new Msg_Ptm_Buddy();
					int userid = dis.readInt();
					int deptid = dis.readInt();
					byte inline = dis.readByte();
					byte sortid = dis.readByte();
					buddy.setUserid(userid);
					buddy.setInline(inline);
					buddy.setDetpid(deptid);
					buddy.setSortid(sortid);
					BuddyLists.add(buddy);
				}
				Logger.i(TAG, "解析好友个数"+BuddyLists.size());
				ptm_buddylist_resp.setBuddylist(BuddyLists);
				packetHead = ptm_buddylist_resp;
				break;	
			
			case 0x80000006:
				// All fields are fixed width and no header is copied; the header values come from
				// locals. The body sums to 1003 bytes, and 1003 + 12 is the 1015 set as the total
				// length.
				Msg_Ptm_BuddyInfo_Resp  ptm_buddyinfo_resp = new Msg_Ptm_BuddyInfo_Resp();
				int userid = dis.readInt();
				String realname = readString(dis, 24);
				Logger.i(TAG, "员工姓名"+realname);
				int birthday = dis.readInt();
				byte sex = dis.readByte();
				byte bloodtype = dis.readByte();
				byte constellation = dis.readByte();
				String college = readString(dis, 32);
				// A 128-byte field between college and info is read only to keep the stream
				// aligned; its value is discarded.
				readString(dis, 128);
				String info = readString(dis, 128);
				String orgname = readString(dis, 64);
				String orgphone = readString(dis, 32);
				String orgmobile = readString(dis, 16);
				Logger.i(TAG, "员工生日"+birthday);
				Logger.i(TAG, "员工手机"+orgphone);
				String orgwww = readString(dis, 128);
				String orgfax = readString(dis, 32);
				String orgaddress = readString(dis, 128);
				String orgpostcode = readString(dis, 16);
				String orgemail = readString(dis, 64);
				String sign = readString(dis, 200);
				
				ptm_buddyinfo_resp.setTotal_Length(1015);
				ptm_buddyinfo_resp.setCommand_Id(command_Id);
				ptm_buddyinfo_resp.setSequence_Id(sequenceId);
				ptm_buddyinfo_resp.setUserid(userid);
				ptm_buddyinfo_resp.setRealname(realname);
				ptm_buddyinfo_resp.setAddress(orgaddress);
				ptm_buddyinfo_resp.setBirthday(birthday);
				ptm_buddyinfo_resp.setBloodtype(bloodtype);
				ptm_buddyinfo_resp.setCollege(college);
				ptm_buddyinfo_resp.setConstellation(constellation);
				ptm_buddyinfo_resp.setInfo(info);
				ptm_buddyinfo_resp.setOrgaddress(orgaddress);
				ptm_buddyinfo_resp.setOrgemail(orgemail);
				ptm_buddyinfo_resp.setOrgfax(orgfax);
				ptm_buddyinfo_resp.setOrgmobile(orgmobile);
				ptm_buddyinfo_resp.setOrgname(orgname);
				ptm_buddyinfo_resp.setOrgphone(orgphone);
				ptm_buddyinfo_resp.setOrgpostcode(orgpostcode);
				ptm_buddyinfo_resp.setOrgwww(orgwww);
				ptm_buddyinfo_resp.setSign(sign);
				ptm_buddyinfo_resp.setSex(sex);
				packetHead = ptm_buddyinfo_resp;
				break;
				
			case 0x80000009:
				// 发送返回包，只解析发送状态
				Msg_Ptm_Message_Resp ptm_message_resp = new Msg_Ptm_Message_Resp();
				copyHead(packetHead, ptm_message_resp);
				byte status5 = dis.readByte();
				ptm_message_resp.setStatus(status5);
				packetHead = ptm_message_resp;
				break;
			case 0x8000000b:
				Msg_Ptm_PresenceResp ptm_pesence_resp = new Msg_Ptm_PresenceResp();
				copyHead(packetHead, ptm_pesence_resp);
				int fromid = dis.readInt();
				byte statut = dis.readByte();
				ptm_pesence_resp.setFromid(fromid);
				ptm_pesence_resp.setStatus(statut);
				packetHead = ptm_pesence_resp;
				break;
			case 0x8000000c:
				Msg_Ptm_Alive_Resp ptm_alive_resp = new Msg_Ptm_Alive_Resp();
				copyHead(packetHead, ptm_alive_resp);
				byte status2 = dis.readByte();
				ptm_alive_resp.setStatus(status2);
				packetHead = ptm_alive_resp;
				break;
			case 0x8000000d:
				Msg_Ptm_Chatstate_Resp ptm_chatstate_resp = new Msg_Ptm_Chatstate_Resp();
				copyHead(packetHead, ptm_chatstate_resp);
				byte status3 = dis.readByte();
				ptm_chatstate_resp.setStatus(status3);
				packetHead = ptm_chatstate_resp;
				break;
				
			// -2147483634 is 0x8000000E written in decimal. The frame carries a single status
			// byte.
			case -2147483634:
				Msg_Ptm_Shake_Resp ptm_shake_resp=new Msg_Ptm_Shake_Resp();
				copyHead(packetHead, ptm_shake_resp);
				byte status6 = dis.readByte();
				ptm_shake_resp.setStatus(status6);
				packetHead=ptm_shake_resp;
				break;
				
			case 0x80000020:
				Msg_Ptm_GroupMember_Resp groupMember_Resp=new Msg_Ptm_GroupMember_Resp();
				copyHead(packetHead, groupMember_Resp);
				// One byte and one int come before the signed short member count and are skipped.
				dis.read();
				dis.readInt();
				short membercount=dis.readShort();
				groupMember_Resp.setMemberCount(membercount);
				int len=groupMember_Resp.getTotal_Length();
				// curlen starts at 19 and grows only by the string lengths, not by the fixed id,
				// status and prefix bytes. The loop ends at whichever comes first: membercount
				// members, or curlen reaching the total length.
				int curlen=19;
				int curmember=0;
				List<Msg_Ptm_GroupMemberInfo_Resp> memberlist=new ArrayList<Msg_Ptm_GroupMemberInfo_Resp>();
				while(curlen<len&&curmember<membercount){
					curmember++;
					Msg_Ptm_GroupMemberInfo_Resp groupMemberInfo=new Msg_Ptm_GroupMemberInfo_Resp();
					int userId=dis.readInt();
					groupMemberInfo.setUserid(userId);
					int memberStatus=dis.readByte();
					groupMemberInfo.setMemberStatus(memberStatus);
					// Each member has four strings (name, phone, mail, info), each with an
					// unsigned one-byte length prefix, so each string is 0 to 255 bytes.
					int grouplen=dis.readUnsignedByte();
					String memberName=readString(dis, grouplen);
					groupMemberInfo.setMemberName(memberName);
					curlen+=grouplen;
					grouplen=dis.readUnsignedByte();
					String memberPhone=readString(dis, grouplen);
					groupMemberInfo.setMemberPhone(memberPhone);
					Logger.i(TAG, "获取群列表"+memberPhone);
					curlen+=grouplen;
					grouplen=dis.readUnsignedByte();
					String memberMail=readString(dis, grouplen);
					groupMemberInfo.setMemberMail(memberMail);
					curlen+=grouplen;
					grouplen=dis.readUnsignedByte();
					String memberInfo=readString(dis, grouplen);
					groupMemberInfo.setMemberInfo(memberInfo);
					curlen+=grouplen;
					
					Logger.i(TAG, userId+"获取群列表:"+memberStatus+membercount);
					memberlist.add(groupMemberInfo);
				}
				groupMember_Resp.setMemberlist(memberlist);
				packetHead = groupMember_Resp;	
				
				break;
				
			case 48:
				// The log-only cases leave packetHead as the generic header, so the caller only
				// gets the command and sequence ids.
				Logger.i(TAG, "获取群创建情报");
				
				break;
				
			case 0x80000090:
				Logger.i(TAG, "获取群邀请返回");
				break;
			case 0x80000040:
				Logger.i(TAG, "获取群添加");
				break;
			
				
			case 0x80002000:
			case 0x2000:
			case 0xF004:
			case 0xF006:
			case 0xF008:
				Logger.i(TAG, "获取的文件上传包");
				// File notify in the receive direction: a 16-byte uuid as lowercase hex, source
				// id, sender id, a 64-byte GB2312 name and the length. Any zero padding in the
				// name stays in the string as NUL characters.
				Msg_Ptm_Notify_Req ptm_ftpnotice_resp = new Msg_Ptm_Notify_Req();
				copyHead(packetHead, ptm_ftpnotice_resp);
				String uuid=readStringnew(dis, 16);
				int sorceid =dis.readInt();
				int fromftid=dis.readInt();
				String filename = readString(dis, 64);
				int filelen=dis.readInt();
				ptm_ftpnotice_resp.setFilename(filename);
				ptm_ftpnotice_resp.setOid(sorceid);
				ptm_ftpnotice_resp.setFromuser(fromftid);
				ptm_ftpnotice_resp.setFilelen(filelen);
				ptm_ftpnotice_resp.setUuid(uuid);
				packetHead = ptm_ftpnotice_resp;
				break;
			
			case 0x8080FF10:
				Msg_Ptm_SMS_Req smsReq=new Msg_Ptm_SMS_Req();
				copyHead(packetHead, smsReq);
				// The whole body is UTF-8 JSON; its size comes from the rebuilt total length.
				int smsJsonLen=smsReq.getTotal_Length()-12;
				byte[] smsJsonByte=new byte[smsJsonLen];
				dis.readFully(smsJsonByte);
				String smsJsonReq=new String(smsJsonByte, "UTF-8");
				smsReq.setmJson(smsJsonReq);
				Logger.e("", "收到短信状态"+smsJsonReq);
				packetHead=smsReq;
				break;
			case 0x80001111:
			
				// The body is decompressed only for logging. No mJson is set, so the caller gets
				// just the header.
				byte[] bytes=readString2Bytes(dis, packetHead.getTotal_Length()-12);
				Logger.e(TAG,"GZIP解压缩后HEX:"+CommonUtils.bytesToHexString(bytes));
				Logger.e(TAG,"GZIP解压缩后："+new String(CommonUtils.unGZip(bytes),"GBK"));
				break;
				
			case 0x8000e000: // 最新消息联系人的返回包
				Recent recent = new Recent();
				copyHead(packetHead, recent);
				// The body is GZIP data. It is decompressed with CommonUtils.unGZip and decoded as
				// GBK into the Recent object's mJson.
				int recentLength = recent.getTotal_Length() - 12;
				byte[] recentBytes = new byte[recentLength];
				dis.readFully(recentBytes);
				String recentJson = new String(CommonUtils.unGZip(recentBytes), "GBK");
				recent.setmJson(recentJson);
				packetHead = recent;
				break;
			case 0x8000f001:
				Log.e("wang", "离线请求返回包");
				Msg_Ptm_Offline_Resp ptm_offline_resp = new Msg_Ptm_Offline_Resp();
				copyHead(packetHead, ptm_offline_resp);
				byte offlinestastus = dis.readByte();
				ptm_offline_resp.setStatus(offlinestastus);
				packetHead = ptm_offline_resp;
				break;
			case 0x8000f002:
				Msg_Ptm_Password_Resp ptm_password_resp = new Msg_Ptm_Password_Resp();
				copyHead(packetHead, ptm_password_resp);
				byte passwordStatus = dis.readByte();
				ptm_password_resp.setState(passwordStatus);
				packetHead = ptm_password_resp;
				break;
			case 0x8000f011:
				Msg_Ptm_Postion_Resp ptm_postion_resp  = new Msg_Ptm_Postion_Resp();
				copyHead(packetHead, ptm_postion_resp);
				byte positionStatus = dis.readByte();
				ptm_postion_resp.setStatus(positionStatus);
				packetHead = ptm_postion_resp;
				break;
			case 0x8000f030:// 公告请求返回
				Msg_Ptm_Notice notice=new Msg_Ptm_Notice();
				copyHead(packetHead, notice);
				int noticeLen=notice.getTotal_Length()-12;
				byte[] noticeByte=new byte[noticeLen];
				dis.readFully(noticeByte);
				String noticeJson=new String(noticeByte, "UTF-8");
				notice.setmJson(noticeJson);
				Logger.e(TAG, "noticeJson:"+noticeJson);
				packetHead=notice;
				break;
			
			case 0x8000f031:
				Msg_Ptm_Notice mstate=new Msg_Ptm_Notice();
				copyHead(packetHead, mstate);
				int stateLen=mstate.getTotal_Length()-12;
				byte[] stateByte=new byte[stateLen];
				dis.readFully(stateByte);
				String stateJson=new String(stateByte, "UTF-8");
				mstate.setmJson(stateJson);
				Logger.e(TAG, "stateJson:"+stateJson);
				packetHead=mstate;
				break;
				
			case 0x80000FF0:
				Msg_Ptm_Calllog_Commit_Req calllogReq=new Msg_Ptm_Calllog_Commit_Req();
				copyHead(packetHead, calllogReq);
				int calllogJsonLength=calllogReq.getTotal_Length()-12;
				byte[] calllogJsonBytes=new byte[calllogJsonLength];
				dis.readFully(calllogJsonBytes);
				String calllogJson=new String(calllogJsonBytes, "UTF-8");
				Logger.e(TAG, "calllogJsonLength:"+calllogJsonLength);
				Logger.e(TAG, "calllogJson:"+calllogJson);
				calllogReq.setmJson(calllogJson);
				packetHead=calllogReq;
				
				break;
				
			case 0x80000FF1:
				Msg_Ptm_Calllog_Commit_Req downloadCalllogResp=new Msg_Ptm_Calllog_Commit_Req();
				copyHead(packetHead, downloadCalllogResp);
				int downloadCalllogJsonLength=downloadCalllogResp.getTotal_Length()-12;
				byte[] downloadCalllogJsonBytes=new byte[downloadCalllogJsonLength];
				dis.readFully(downloadCalllogJsonBytes);
				String downloadCalllogJson=new String(downloadCalllogJsonBytes, "UTF-8");
				Logger.e(TAG, "downloadCalllogJsonLength:"+downloadCalllogJsonLength);
				Logger.e(TAG, "downloadCalllogJson:"+downloadCalllogJson);
				downloadCalllogResp.setmJson(downloadCalllogJson);
				packetHead=downloadCalllogResp;
			
				break;
			case 0x80010000://获取讨论组
				Msg_Ptm_DiscussList_Resp disList_Resp=new Msg_Ptm_DiscussList_Resp();
				copyHead(packetHead, disList_Resp);
				int disStatus=dis.readByte();
				System.out.println("获取的讨论"+disStatus+"描述");
				// Each discussion record is 153 bytes: id 4 + 24-byte name + 120-byte description
				// + 4 max users + 1 skipped byte. The count is what remains after 19 bytes,
				// divided by 153.
				int discussCount = (disList_Resp.getTotal_Length()-19)/153;
				List<Msg_Ptm_DiscussInfo> disInfoList = new ArrayList<Msg_Ptm_DiscussInfo>();
				disList_Resp.setDistatus(disStatus);
				disList_Resp.setDisCount(discussCount);
				while (discussCount > 0) {
					discussCount--;
					Msg_Ptm_DiscussInfo disInfo = new Msg_Ptm_DiscussInfo();
					int disId = dis.readInt();
					String disName = readString(dis, 24);
					String disDesc = readString(dis, 120);
					int maxusers = dis.readInt();
					dis.readByte();
					disInfo.setDisid(disId);
					disInfo.setMaxusers(maxusers);
					// trim() removes characters up to U+0020, so NUL padding is stripped from the
					// name. The description keeps its padding.
					disInfo.setDiscussName(disName.trim());
					disInfo.setDiscussDesc(disDesc);
					Logger.i(TAG, "获取讨论组"+disInfo.toString());
					disInfoList.add(disInfo);
				}
				disList_Resp.setDisList(disInfoList);
				packetHead=disList_Resp;
				break;
			case 0x80010001:// GZIP压缩的返回包
				// The GZIP body is decompressed twice: once for the log and once for mJson. The
				// result is decoded as GBK and stored on the generic header.
				byte[] newLoginResult=readString2Bytes(dis, packetHead.getTotal_Length()-12);
				
				Logger.e(TAG,"newLoginResult:"+newLoginResult);
				Logger.e(TAG,"newLoginResult.length:"+newLoginResult.length);
				Logger.e(TAG,"GZIP解压缩后："+new String(CommonUtils.unGZip(newLoginResult),"GBK"));
				packetHead.setmJson(new String(CommonUtils.unGZip(newLoginResult),"GBK"));
				break;
			case 0x800a0000:
				// The whole body is read as GB2312 text into mJson.
				String loginaddjson=readString(dis, packetHead.getTotal_Length()-12);
				packetHead.setmJson(loginaddjson);
				Logger.i(TAG, "获取到了的用户地理位置"+packetHead.getmJson());
				break;
			case 0x800b0000: 
				
				String addressjson=readString(dis, packetHead.getTotal_Length()-12);
				packetHead.setmJson(addressjson);
				Logger.i(TAG, "获取到了的用户地理位置"+packetHead.getmJson());
				break;
				//上传地理位置返回 
			case 0x800c0000:
				// The reply confirms an upload, so the province, city and district that
				// MyUploadLocationService currently holds in its statics are copied into lastCity.
				// Those statics must still hold the uploaded values when this reply arrives. The
				// body is read and discarded.
				MyUploadLocationService.lastCity.setSheng(MyUploadLocationService.sheng);
				MyUploadLocationService.lastCity.setShi(MyUploadLocationService.shi);
				MyUploadLocationService.lastCity.setQu(MyUploadLocationService.qu);
				readStringnewgbk(dis, packetHead.getTotal_Length()-12);
				Logger.e("PacketUtils","上报地理位置返回");
				break;
				//服务器返回需要同步的记录信息
			case 0x800d0000:
				// GBK here matches the GBK JSON that getNewMessageList sent.
				String messageJson=readStringnewgbk(dis, packetHead.getTotal_Length()-12);
				packetHead.setmJson(messageJson);
				Logger.e("PacketUtils","服务器返回需要同步的记录信息"+messageJson);
				break;
			case 0x800d0001:
				String smsJsonResp=readStringnewgbk(dis, packetHead.getTotal_Length()-12);
				
				packetHead.setmJson(smsJsonResp);
				Logger.e("PacketUtils","服务器返回需要同步的记录信息-->"+smsJsonResp);
				
				break;
				
			case 0x4001:
				// An incoming 0x4001 carries GBK JSON, the same encoding packMsg uses for the
				// outgoing 0x4001.
				String noticnewjson = readStringnewgbk(dis,
						packetHead.getTotal_Length() - 12);
				packetHead.setmJson(noticnewjson);
				Logger.e(TAG, "收到服务器公告" + noticnewjson);
				break;
			case 0x81000003:
				Logger.i(TAG, "获取到了所有的组织架构信息" + packetHead.getTotal_Length());
				// Unlike most JSON replies, this one is decoded as UTF-8.
				String strutsjson=readStringnew2(dis, packetHead.getTotal_Length()-12);
				packetHead.setmJson(strutsjson);
				Logger.e(TAG, "获取到了所有的组织架构信息"+strutsjson.length());
				break;

			case 0x80140000:
			case 0x80150000:
			case 0x80160000:
			case 0x80170000:
				Msg_Ptm_OrgPush orgpush_insert = new Msg_Ptm_OrgPush();
				copyHead(packetHead, orgpush_insert);

				// The body is comma-separated user ids followed by an id int and a type byte,
				// hence total - 17 (12 + 4 + 1). For example, "3,15,27" gives {3, 15, 27}. A piece
				// that is not a number throws, and the method returns null.
				int userlength = orgpush_insert.getTotal_Length() - 17;
				String words = readString(dis, userlength);
				String[] split = words.split(",");
				int[] orgUserids = new int[split.length];
				for (int i = 0; i < split.length; i++) {
					orgUserids[i] = Integer.parseInt(split[i]);
				}
				orgpush_insert.setUserid(orgUserids);
				orgpush_insert.setId(dis.readInt());
				orgpush_insert.setType(dis.readByte());
				Logger.i(TAG, "组织架构变化" + orgpush_insert.toString());
				packetHead = orgpush_insert;
				break;
			case 0xF025:
				Msg_Ptm_SMS_Req mReq=new Msg_Ptm_SMS_Req();
				copyHead(packetHead, mReq);
				int mJsonLen=mReq.getTotal_Length()-12;
				byte[] mjsonByte=new byte[mJsonLen];
				dis.readFully(mjsonByte);
				String mJson=new String(mjsonByte, "UTF-8");
				mReq.setmJson(mJson);
				packetHead=mReq;
				break;
			case 0xF040://gps
				Msg_Ptm_Gps gps = new Msg_Ptm_Gps();
				copyHead(packetHead, gps);
				// The GPS frame carries only a type int.
				int gpsType=dis.readInt();
				gps.setType(gpsType);
				packetHead=gps;
				break;
				
			case 0xFF05:
				Msg_Ptm_Location mLocation = new Msg_Ptm_Location();
				copyHead(packetHead, mLocation);
				// Only the header is kept; any body bytes are left unread.
				packetHead=mLocation;
				break;
				
		
			case 0x10002:
				Msg_Ptm_Shake_Req ptm_shake_req=new Msg_Ptm_Shake_Req();
				copyHead(packetHead, ptm_shake_req);
				String shakestring=readStringnew2(dis, packetHead.getTotal_Length()-12);
				ptm_shake_req.setmJson(shakestring);
				packetHead=ptm_shake_req;
				break;
				
			//邀请进群
				
			case 128:
				// Invite: group id, inviter id, a verify byte, then name, description and notice,
				// each with an unsigned one-byte length prefix.
				Msg_Ptm_Group_Invite_Resp ptm_invite_resp = new Msg_Ptm_Group_Invite_Resp();
				copyHead(packetHead, ptm_invite_resp);
				int groupId=dis.readInt();
				int userId=dis.readInt();
				Byte verify=dis.readByte();
				ptm_invite_resp.setGid(groupId);
				ptm_invite_resp.setUserId(userId);
				ptm_invite_resp.setVerify(verify);
				int groupNamelen=dis.readUnsignedByte();
				String groupName=readString(dis, groupNamelen);
				int groupDesclen=dis.readUnsignedByte();
				String groupDesc=readString(dis, groupDesclen);
				int groupNoticelen=dis.readUnsignedByte();
				String groupNotice=readString(dis, groupNoticelen);
				ptm_invite_resp.setGroupDesc(groupDesc);
				ptm_invite_resp.setGroupName(groupName);
				ptm_invite_resp.setGroupNoTice(groupNotice);
				Logger.i(TAG, userId+"获取到群邀请信息:"+ptm_invite_resp.toString());
				packetHead=ptm_invite_resp;
				break;
				
			// 群验证返回包
			case 144:
				Logger.i(TAG, "获取到群验证信息:");
				
				break;
			case 160:
				Logger.i(TAG, "群设置");
				break;
			// 群信息返回
			case 208:
				
				Logger.i(TAG, "获取详细群信息");
				break;
			case 80:
				Logger.i(TAG, "讨论组退出");
				// Only gid and user id are read, and no header is copied onto the result.
				Msg_Ptm_GroupExit_Req groupExit_Req=new Msg_Ptm_GroupExit_Req();
				int memberExitGid=dis.readInt();
				int memberExitUserId=dis.readInt();
				groupExit_Req.setGid(memberExitGid);
				groupExit_Req.setUserid(memberExitUserId);
				packetHead=groupExit_Req;
				break;
			case 243:
				Msg_Ptm_GroupMember_Add_Req member_Add_Req=new Msg_Ptm_GroupMember_Add_Req();
				int memberAddGid=dis.readInt();
				int memberAddUserId=dis.readInt();
				member_Add_Req.setGid(memberAddGid);
				member_Add_Req.setUserid(memberAddUserId);
				Logger.i(TAG, "获取到添加信息了"+member_Add_Req.toString());
				packetHead=member_Add_Req;
				break;
			case 112:
				Logger.i(TAG, "获取群更新请求");
				break;
			case 0x30000:
				// Discussion info: id, user, name and description with one-byte length prefixes,
				// then a signed short count followed by that many member ids. A negative count
				// reads no members.
				Msg_Ptm_DiscussInfo_Resp discussInfo=new Msg_Ptm_DiscussInfo_Resp();
				copyHead(packetHead, discussInfo);
				int did=dis.readInt();
				int discussUser=dis.readInt();
				int disNameLen=dis.readUnsignedByte();
				String discussName=readString(dis, disNameLen);
				discussInfo.setDiscussName(discussName);
				int disDescLen=dis.readUnsignedByte();
				String discussDesc=readString(dis, disDescLen);
			    int disCount=dis.readShort();
			    List<Integer> meberList=new ArrayList<Integer>();
			    while(disCount>0){
			    	disCount--;
			    	meberList.add(dis.readInt());
			    }
			    discussInfo.setDiscussName(discussName);
			    discussInfo.setDiscussDesc(discussDesc);
			    discussInfo.setDid(did);
			    discussInfo.setUserId(discussUser);
			    discussInfo.setMeberList(meberList);
			    Logger.i(TAG, "获取到添加信息了讨论组邀请"+discussInfo.toString());
			    packetHead=discussInfo;
				break;
			case 0x80000:
				// Invite list: discussion id, user id, a signed short count and that many member
				// ids.
				Msg_Ptm_Discuss_Invite_Resp dis_invite_resp=new Msg_Ptm_Discuss_Invite_Resp();
				List<Integer> invitemeberList=new ArrayList<Integer>();
				int disAdddid=dis.readInt();
				int disAddUserId=dis.readInt();
				int disInviteCount=dis.readShort();
				while(disInviteCount>0){
					disInviteCount--;
					invitemeberList.add(dis.readInt());
				}
				dis_invite_resp.setDid(disAdddid);
				dis_invite_resp.setUserId(disAddUserId);
				dis_invite_resp.setMeberList(invitemeberList);
				Logger.i(TAG, "获取讨论组退出邀请"+dis_invite_resp.toString());
				packetHead=dis_invite_resp;
				break;
			case 240:
				Logger.i(TAG, "获取离线消息");
				
				
				break;
			case 0x500000:
			case 0x600000:	
			case 0x700000:	
				// One int between cid and isShared is skipped, so the data read is cid, isShared,
				// type and pid.
				Msg_Ptm_Data data = new Msg_Ptm_Data();
				copyHead(packetHead, data);
				data.setCid(dis.readInt());
				dis.readInt();
				data.setIsShared(dis.readByte());
				data.setType(dis.readByte());
				data.setPid(dis.readInt());
				Logger.e(TAG,"客户架构增删改:"+data.toString());
				packetHead = data;
				break;
				
			case 0x81000009:
				// The must-sent replies all carry GBK JSON in the rest of the frame. Each id gets
				// its own MustSentMessage with mJson set from that text.
				MustSentMessage ms2 = new MustSentMessage();
				copyHead(packetHead, ms2);
				int ms2Length = ms2.getTotal_Length() - 12;
				byte[] ms2Bytes = new byte[ms2Length];
				dis.readFully(ms2Bytes);
				String ms2Json = new String(ms2Bytes, "GBK");
				ms2.setmJson(ms2Json);
				Logger.e(TAG,"接收必达协议流程2："+ms2.getmJson());
				packetHead=ms2;
				break;
			case 0x91000009:
				MustSentMessage ms6 = new MustSentMessage();
				copyHead(packetHead, ms6);
				int ms6Length = ms6.getTotal_Length() - 12;
				byte[] ms6Bytes = new byte[ms6Length];
				dis.readFully(ms6Bytes);
				String ms6Json = new String(ms6Bytes, "GBK");
				ms6.setmJson(ms6Json);
				Logger.e(TAG,"接收必达协议流程6："+ms6.getmJson());
				packetHead=ms6;
				break;
			case 0xA1000009:
				MustSentMessage ms7 = new MustSentMessage();
				copyHead(packetHead, ms7);
				int ms7Length = ms7.getTotal_Length() - 12;
				byte[] ms7Bytes = new byte[ms7Length];
				dis.readFully(ms7Bytes);
				String ms7Json = new String(ms7Bytes, "GBK");
				ms7.setmJson(ms7Json);
				Logger.e(TAG,"接收必达协议流程7："+ms7.getmJson());
				packetHead=ms7;
				break;
			case 0xB1000009:
				MustSentMessage ms9 = new MustSentMessage();
				copyHead(packetHead, ms9);
				int ms9Length = ms9.getTotal_Length() - 12;
				byte[] ms9Bytes = new byte[ms9Length];
				dis.readFully(ms9Bytes);
				String ms9Json = new String(ms9Bytes, "GBK");
				ms9.setmJson(ms9Json);
				Logger.e(TAG,"接收必达协议流程9："+ms9.getmJson());
				packetHead=ms9;
				break;
			case 0x1000009:
				MustSentMessage ms4 = new MustSentMessage();
				copyHead(packetHead, ms4);
				int ms4Length = ms4.getTotal_Length() - 12;
				byte[] ms4Bytes = new byte[ms4Length];
				dis.readFully(ms4Bytes);
				String ms4Json = new String(ms4Bytes, "GBK");
				ms4.setmJson(ms4Json);
				Logger.e(TAG,"接收必达协议流程4："+ms4.getmJson());
				packetHead=ms4;
				break;
			// -0xfe is the int 0xFFFFFF02. The body is consumed and decoded, but only the header
			// object is returned.
			case -0xfe:
				Msg_Ptm_Calllog_Commit_Req test = new Msg_Ptm_Calllog_Commit_Req();
				copyHead(packetHead, test);
				int testLength = test.getTotal_Length() - 12;
				byte[] testBytes = new byte[testLength];
				dis.readFully(testBytes);
				String s=new String(testBytes, "UTF-8");
				packetHead=test;
				break;
			// 0xFFFFF020 is a negative int literal. The body is UTF-8 JSON stored in mJson.
			case 0xFFFFF020:
				Msg_Ptm_Client_Req client = new Msg_Ptm_Client_Req();
				copyHead(packetHead, client);
				int clientJsonLength = client.getTotal_Length() - 12;
				byte[] clientJsonBytes = new byte[clientJsonLength];
				dis.readFully(clientJsonBytes);
				String clientJson = new String(clientJsonBytes, "UTF-8");
				client.setmJson(clientJson);
				packetHead = client;
				break;
			case 1:
				// Reads the fields in a different order from the send layout in packMsg: the
				// 16-byte authenticator first, then version, device, timestamp and source. The
				// total is fixed at 40.
				Msg_Ptm_Login_Req ptm_longin_req = new Msg_Ptm_Login_Req();
				byte[] authenticatorSource = new byte[16];
				dis.read(authenticatorSource);
				byte version = dis.readByte();
				int dervice = dis.readInt();
				int timestamp = dis.readInt();
				ptm_longin_req.setTotal_Length(40);
				ptm_longin_req.setCommand_Id(command_Id);
				ptm_longin_req.setSequence_Id(sequenceId);
				int sourceId = dis.readInt();
				Logger.i(TAG, "解析登录请求包" + sourceId);
				ptm_longin_req.setSource_Addr(sourceId);
				ptm_longin_req.setAuthenticatorSource(authenticatorSource);
				ptm_longin_req.setVersion(version);
				ptm_longin_req.setDervice(dervice);
				ptm_longin_req.setTimestamp(timestamp);
				packetHead = ptm_longin_req;
				break;
			case 2:
				Msg_Ptm_Logout_Req ptm_logout_req = new Msg_Ptm_Logout_Req();
				copyHead(packetHead, ptm_logout_req);
				int logoutuserid = dis.readInt();
				ptm_logout_req.setUserid(logoutuserid);
				packetHead = ptm_logout_req;
				break;
			case 4:
				Msg_Ptm_BuddyList_Req ptm_buddylist_req = new Msg_Ptm_BuddyList_Req();
				copyHead(packetHead, ptm_buddylist_req);
				int buddyuserid = dis.readInt();
				byte buddystatut = dis.readByte();
				// The length is set to the 17 that getBuddyList uses, not the one rebuilt from the
				// frame.
				ptm_buddylist_req.setTotal_Length(17);
				ptm_buddylist_req.setCommand_Id(command_Id);
				ptm_buddylist_req.setSequence_Id(sequenceId);
				ptm_buddylist_req.setUserid(buddyuserid);
				ptm_buddylist_req.setExtra(buddystatut);
				Logger.i(TAG, "解析好友状态返回包" + buddystatut);
				packetHead = ptm_buddylist_req;
				break;
			case 9:
			case 96:
			case 393216:
				Logger.e(TAG, "我收到了别人给我的消息");
				// Incoming message: the fixed part mirrors the send layout. The 7-byte datetime
				// becomes 14 hex digits and is then reformatted by dateformat. After that, the
				// rest of the frame is read as typed segments until no bytes remain.
				Msg_Ptm_Message_Req ptm_message_req = new Msg_Ptm_Message_Req();
				copyHead(packetHead, ptm_message_req);
				int fromuserid = dis.readInt();
				ptm_message_req.setFromuserid(fromuserid);
				int touserid = dis.readInt();
				ptm_message_req.setTouserid(touserid);
				String datetime = readStringnew(dis, 7);
				ptm_message_req.setDatetime(datetime);
				String msgcreatetime = dateformat(datetime);
				ptm_message_req.setDatetime(msgcreatetime);
				Logger.i(TAG, "获取的消息时间" + datetime + "发送时间" + dateformat(datetime));
				// The size byte is skipped; only attr, face and colour are kept.
				dis.readByte();
				byte attr = dis.readByte();
				byte facename = dis.readByte();
				byte red = dis.readByte();
				byte green = dis.readByte();
				byte blue = dis.readByte();
				ptm_message_req.setAttr(attr);
				ptm_message_req.setBlue(blue);
				ptm_message_req.setRed(red);
				ptm_message_req.setGreen(green);
				ptm_message_req.setFacename(facename);
				short msgid = dis.readShort();
				ptm_message_req.setMsgid(msgid);
				byte autoreply = dis.readByte();
				ptm_message_req.setAutoreply(autoreply);
				String ptmmsg = "";
				// 逐段读取消息内容：0文件 1文字 2表情
				while (dis.available() > 0) {
					Logger.e(TAG, "dis.available():" + dis.available());
					int type = dis.readByte();
					ptm_message_req.setMsgtype(type);
					switch (type) {
					case 0:
						int msglenFile = dis.readShort();
						Logger.i(TAG, "获取文件长度" + msglenFile);
						break;
					case 1:
						int msglen = dis.readShort();
						Logger.e(TAG, "msglen:" + msglen);
						String msgcontent = readString(dis, msglen);
						if (!TextUtils.isEmpty(ptmmsg)) {
							ptm_message_req.setMsgtype(2);
						}
						Logger.e(TAG, "ptm_message_req:" + ptm_message_req.getMsgtype());
						ptmmsg = ptmmsg + msgcontent;
						Logger.i(TAG, "获取 内容" + msgcontent);
						break;
					case 2:
						int emoid = dis.readByte();
						Logger.i(TAG, "获取 表情" + emoid);
						// Face ids are written back as "f" plus three digits. For example, 5
						// becomes "f005", 42 becomes "f042" and 120 becomes "f120".
						if (emoid >= 100) {
							ptmmsg = ptmmsg + "f" + emoid;
						} else if (emoid >= 10) {
							ptmmsg = ptmmsg + "f0" + emoid;
						} else if (emoid >= 0) {
							ptmmsg = ptmmsg + "f00" + emoid;
						} else {
							// A face id above 127 arrives as a negative byte. Adding 256 restores
							// it; for example, -56 becomes 200 and is written as "f200".
							emoid += 256;
							ptmmsg = ptmmsg + "f" + emoid;
						}
						break;
					}
				}
				Logger.e(TAG, "收到的消息为" + ptmmsg);
				ptm_message_req.setMsgcontent(ptmmsg);
				packetHead = ptm_message_req;
				break;
			case 11:
				Msg_Ptm_PresenceReq ptm_pesence_req = new Msg_Ptm_PresenceReq();
				byte statutreq = dis.readByte();
				ptm_pesence_req.setTotal_Length(13);
				ptm_pesence_req.setCommand_Id(command_Id);
				ptm_pesence_req.setSequence_Id(sequenceId);
				ptm_pesence_req.setStatus(statutreq);
				packetHead = ptm_pesence_req;
				break;
			case 13:
				Msg_Ptm_Chatstate_Req ptm_chatstate_req = new Msg_Ptm_Chatstate_Req();
				copyHead(packetHead, ptm_chatstate_req);
				dis.readInt();
				ptm_chatstate_req.setState(dis.readByte());
				packetHead = ptm_chatstate_req;
				break;
			case 17:
				Msg_Ptm_Location location = new Msg_Ptm_Location();
				copyHead(packetHead, location);
				int locationJsonLength = location.getTotal_Length() - 12;
				byte[] locationBytes = new byte[locationJsonLength];
				dis.readFully(locationBytes);
				String locationJson = new String(locationBytes, "UTF-8");
				// The JSON values are stored as strings and converted here. If a key is missing or
				// a number does not parse, an exception is thrown and the method returns null.
				JSONObject locationObj = new JSONObject(locationJson);
				location.setLongitude(Double.parseDouble(locationObj.getString("longitude")));
				location.setLatitude(Double.parseDouble(locationObj.getString("latitude")));
				location.setSender(Integer.parseInt(locationObj.getString("sender")));
				location.setReceiver(Integer.parseInt(locationObj.getString("receiver")));
				location.setAddress(locationObj.getString("address"));
				location.setAddressDetail(locationObj.getString("addressdetail"));
				location.setTime(locationObj.getString("date"));
				packetHead = location;
				break;
			case 16384:
				Msg_Ptm_Notice_Req ptm_notice_req = new Msg_Ptm_Notice_Req();
				copyHead(packetHead, ptm_notice_req);
				// Notice: a flag byte, a 7-byte time, the sender id, receivers with a short
				// length, a title with an unsigned one-byte length, and content with a short
				// length. A trailing int is read and discarded.
				Byte noticeflag = dis.readByte();
				String createtime = dateformat(readStringnew(dis, 7));
				int noticeuserid = dis.readInt();
				int tolen = dis.readShort();
				String recverdata = readString(dis, tolen);
				int titlelen = dis.readUnsignedByte();
				String msgtitle = readString(dis, titlelen);
				Short msglen = dis.readShort();
				String noticecontent = readString(dis, msglen);
				ptm_notice_req.setFlag(noticeflag);
				ptm_notice_req.setFromuserid(noticeuserid);
				ptm_notice_req.setMsgtitle(msgtitle);
				ptm_notice_req.setMsgcontent(noticecontent);
				ptm_notice_req.setMsglen(msglen);
				ptm_notice_req.setRecverdata(recverdata);
				ptm_notice_req.setMsgcreatetime(createtime);
				dis.readInt();
				packetHead = ptm_notice_req;
				break;
			case 0xf011:
				Msg_Ptm_Postion_Req ptm_postion_req = new Msg_Ptm_Postion_Req();
				copyHead(packetHead, ptm_postion_req);
				int postionuserid = dis.readInt();
				int recnuserid = dis.readInt();
				// The same fixed widths as the outgoing position layout: 64-byte lat/long,
				// 100-byte position, 7-byte time.
				String postionlat = readString(dis, 64);
				String postiondetail = readString(dis, 100);
				String postiontime = readStringnew(dis, 7);
				postiontime = dateformat(postiontime);
				ptm_postion_req.setFromuserid(postionuserid);
				ptm_postion_req.setTouserid(recnuserid);
				ptm_postion_req.setDatetime(postiontime);
				ptm_postion_req.setLatlong(postionlat);
				ptm_postion_req.setPostion(postiondetail);
				packetHead = ptm_postion_req;
				break;
			case 0x32000:
				Logger.e(TAG, "删除多个用户的时候");
				Msg_Ptm_Data datamuldel = new Msg_Ptm_Data();
				copyHead(packetHead, datamuldel);
				// After the comma-separated ids come int, byte, int and byte (10 bytes), so the
				// text is total - 22 (12 + 10).
				int muldellength = datamuldel.getTotal_Length() - 22;
				String muldelwords = readString(dis, muldellength);
				String[] muldelsplit = muldelwords.split(",");
				int[] muldeluserid = new int[muldelsplit.length];
				for (int i = 0; i < muldeluserid.length; i++) {
					muldeluserid[i] = Integer.parseInt(muldelsplit[i]);
				}
				datamuldel.setUid(muldeluserid);
				dis.readInt();
				datamuldel.setIsShared(dis.readByte());
				datamuldel.setPid(dis.readInt());
				datamuldel.setType(dis.readByte());
				Logger.e(TAG, "客户架构增删改:" + datamuldel.toString());
				packetHead = datamuldel;
				break;
			case 0x50000:
				// Discussion exit: discussion id and user id only.
				Msg_Ptm_DiscussExit_Req disExit_Req = new Msg_Ptm_DiscussExit_Req();
				int disExitdid = dis.readInt();
				int disExitUserId = dis.readInt();
				disExit_Req.setDisid(disExitdid);
				disExit_Req.setUserid(disExitUserId);
				Logger.i(TAG, "获取讨论组退出" + disExit_Req.toString());
				packetHead = disExit_Req;
				break;
			}

		} catch (IOException e) {
			
			e.printStackTrace();
			packetHead = null;
		}catch (Exception e) {
			e.printStackTrace();
			packetHead = null;
		}
		return packetHead;
	}

	/**
	 * Writes source as GB2312 into a field of exactly len bytes, padding with zero bytes. For
	 * example, "abc" with len 7 writes 3 bytes and 4 zeros. Text longer than len throws an
	 * IOException instead of being cut.
	 */
	private static void writeString(DataOutputStream dous, int len,
			String source) throws IOException {
		byte[] data = source.getBytes("GB2312");
		if (data.length > len)
			throw new IOException("写入长度" + data.length + ",超长!");
		dous.write(data);
		for (int i = len; i > data.length; i--)
			dous.writeByte(0);
	}

	/**
	 * readFully throws EOFException when fewer than len bytes remain. Any zero padding stays in
	 * the returned string.
	 */
	private static String readString(DataInputStream dins, int len) throws Exception {
		byte[] data = new byte[len];
		dins.readFully(data);
		return new String(data, "GB2312");
	}
	
	/**
	 * Reads len raw bytes and turns them into text with UniqId.bytes2string.
	 */
	private static String readUuid(DataInputStream dins, int len) throws Exception {
		byte[] data = new byte[len];
		dins.readFully(data);
		return UniqId.getInstance().bytes2string(data);
	}

	/**
	 * Returns the bytes as lowercase hex, two characters per byte. The parser uses this for 7-byte
	 * timestamps (14 digits) and 16-byte uuids (32 characters).
	 */
	private static String readStringnew(DataInputStream dins, int len)
			throws Exception {
		byte[] data = new byte[len];
		dins.readFully(data);
		return bytesToHexString(data);
	}

	/**
	 * Same as readString, but the bytes are decoded as UTF-8.
	 */
	private static String readStringnew2(DataInputStream dins, int len)
			throws Exception {
		byte[] data = new byte[len];
		dins.readFully(data);
		return new String(data,"utf-8");
	}
	
	/**
	 * Same as readString, but the bytes are decoded as GBK.
	 */
	private static String readStringnewgbk(DataInputStream dins, int len)
			throws Exception {
		byte[] data = new byte[len];
		dins.readFully(data);
		return new String(data,"gbk");
	}
	
	/**
	 * Returns the raw bytes; the GZIP branches use it before decompressing.
	 */
	private static byte[] readString2Bytes(DataInputStream dins, int len)
			throws Exception {
		byte[] data = new byte[len];
		dins.readFully(data);
		return data;
	}
	

	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits, with a leading 0
	 * below 16. For example, {0x0F, 0xA0} gives "0fa0". A null or empty array returns null, not
	 * "".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	// 十六进制字符串转字节数组
	public static byte[] hexStringToBytes(String hexString) {
		// Each pair of characters becomes one byte, high digit first. For example, "1a2B" gives
		// {0x1A, 0x2B}. A trailing odd character is ignored, and null or "" returns null.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Returns the character's index in the uppercase hex digits, or -1 for any other character.
	 * hexStringToBytes uppercases its input before calling this.
	 */
	public static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Formats the current time as 14 decimal digits and packs them two per byte. For example, the
	 * digits "12" become the byte 0x12, so the timestamp fits the 7-byte datetime fields.
	 */
	public static byte[] getcreattime() {
		Date nowTime = new Date();
		Logger.i(TAG, "获取十六进制时间：" + nowTime);
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
		return hexStringToBytes(time.format(nowTime));
	}

	/**
	 * Turns a 14-digit yyyyMMddHHmmss string, such as the hex produced by readStringnew for a
	 * packed timestamp, into "yyyy-MM-dd HH:mm:ss". If parsing fails, the error is logged and the
	 * input is returned unchanged.
	 */
	public static String dateformat(String createtime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = df.parse(createtime);
			createtime = df2.format(date);
		} catch (Exception ex) {
			Logger.i(TAG, ex.getMessage() + "");
		}
		return createtime;
	}

	/**
	 * Copies only the three header fields; mJson and the body fields are not copied.
	 */
	private static void copyHead(PacketHeader head, PacketHeader dest) {
		dest.setTotal_Length(head.getTotal_Length());
		dest.setCommand_Id(head.getCommand_Id());
		dest.setSequence_Id(head.getSequence_Id());
	}

	/**
	 * Fixed sequence 1001 and a total of 191, which matches the fixed position layout in packMsg.
	 * The datetime sent is the current time packed by getcreattime.
	 */
	public static Msg_Ptm_Postion_Req getPostion(int fromuserid, int touserid,String latlong,String postion,String datetime) {
		Msg_Ptm_Postion_Req ptm_postion_req = new Msg_Ptm_Postion_Req();
		ptm_postion_req.setCommand_Id(0xf011);
		ptm_postion_req.setSequence_Id(1001);
		ptm_postion_req.setFromuserid(fromuserid);
		ptm_postion_req.setTouserid(touserid);
		ptm_postion_req.setLatlong(latlong);
		ptm_postion_req.setPostion(postion);
		ptm_postion_req.setDatetime(new String(getcreattime()));
		ptm_postion_req.setTotal_Length(191);
		Logger.i(TAG, "封装的包大小为" + ptm_postion_req.getTotal_Length());
		return ptm_postion_req;
	}
	
	/**
	 * 0x000F is the case 15 that packMsg writes as header plus uuid; the total is 28.
	 */
	public static Msg_Ptm_Ftp_Down getFTP(String uuid) {
		Msg_Ptm_Ftp_Down ftp = new Msg_Ptm_Ftp_Down();
		ftp.setCommand_Id(0x000F);
		ftp.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ftp.setTotal_Length(28);
		ftp.setUuid(Arithmetic.get16UUID(uuid));
		return ftp;
	}

	/**
	 * Fills the call-log fields, uses the object's toString() as the JSON, and sets the length to
	 * its UTF-8 byte count plus 12. This matches the UTF-8 write in packMsg for 0xFF01. If the
	 * encoding call fails, the length stays 0.
	 */
	public static Msg_Ptm_Calllog_Commit_Req getCalllogCommit(String callPhone, String callDate, int callType,
			String callUserId, String disposition, int recordType, String mark, int owner_type, int duration) {
		Msg_Ptm_Calllog_Commit_Req calllog = new Msg_Ptm_Calllog_Commit_Req();
		calllog.setCommand_Id(0xFF01);
		calllog.setSequence_Id(AtomicIntegerUtil.getIncrementID());

		calllog.setCallPhone(callPhone);
		calllog.setCallType(callType);
		calllog.setCallDate(callDate);
		calllog.setCallUserId(callUserId);
		calllog.setDisposition(disposition);
		calllog.setRecordType(recordType);
		calllog.setMark(mark);
		calllog.setCallOwnerType(owner_type);
		calllog.setDuration(duration);
		
		calllog.setmJson(calllog.toString());
		
		int length=0;
		try {
			length=calllog.getmJson().getBytes("utf-8").length+12;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		calllog.setTotal_Length(length);

		
		return calllog;
	}

	/**
	 * Login request with a total of 57, version 2 and device 1. The authenticator is the
	 * MD5CriUtil result as default-charset bytes. The timestamp is the digit string from
	 * Utils.getMMDDHHMMSS parsed as an int.
	 */
	public static Msg_Ptm_Login_Req Get_Ptm_Login(int id, String pwd) {
		Msg_Ptm_Login_Req ptm_longin_req = new Msg_Ptm_Login_Req();
		ptm_longin_req.setTotal_Length(57);
		ptm_longin_req.setCommand_Id(1);
		ptm_longin_req.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ptm_longin_req.setSource_Addr(id);
		/**
		 * 进行md5加密
		 */
		ptm_longin_req.setAuthenticatorSource(MD5CriUtil.generatePassword(pwd).getBytes());
		Logger.i(TAG, "获取的长" + ptm_longin_req.getAuthenticatorSource().length);
		ptm_longin_req.setVersion((byte) 0x02);
		ptm_longin_req.setDervice(1);
		ptm_longin_req.setTimestamp(Integer.parseInt(Utils.getMMDDHHMMSS()));
		return ptm_longin_req;
	}
		
	public static Msg_Ptm_Location getLocation(String targetId, LocationInfo location){
		// Builds the JSON by string concatenation, with each value placed between quotes. The
		// parser reads the same keys, plus "date", which this builder does not set.
		String json="{"
                +"\"sender\":\""+UserInfo.userId+"\""
                +",\"receiver\":\""+targetId+"\""
                +",\"longitude\":\""+location.getLongitude()+"\""
                +",\"latitude\":\""+location.getLatitude()+"\""
                +",\"address\":\""+location.getAddress()+"\""
                +",\"addressdetail\":\""+location.getAddressDetail()+"\""
                +"}";
		Msg_Ptm_Location ptmLocation=new Msg_Ptm_Location();
		ptmLocation.setCommand_Id(0x0011);
		ptmLocation.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ptmLocation.setmJson(json);
		Logger.e(TAG,  "地址json:"+json);
		try {
			// The length is the UTF-8 byte count plus 12, matching the UTF-8 write in packMsg for
			// 0x11.
			ptmLocation.setTotal_Length(json.getBytes("UTF-8").length+12);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ptmLocation;
	}
	
	/**
	 * Counts type-0 nodes as groups and every other node as an employee. The length is then the
	 * header plus the prefixes and ids plus the GBK text. For example, with 1 group, 2 employees
	 * and GBK sizes receiver 4, title 3 and content 10: 4+4+4+1+2+4+2+8+2 = 31, and 31 +
	 * 4+1+3+2+10 = 51.
	 */
	public static Msg_Ptm_Notice getNotice(String title,String content,String receiver,List<TreeNode> group){
		Msg_Ptm_Notice notice=new Msg_Ptm_Notice();
		notice.setCommand_Id(0x4000);
		notice.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		notice.setContent(content);
		notice.setTitle(title);
		notice.setReceiver(receiver);
		notice.setGroup(group);
		short groupCount=0;
		short employeeCount=0;
		for(TreeNode node:group){
			if(node.getType()==0){
				groupCount++;
			}else{
				employeeCount++;
			}
		}
		notice.setGroupCount(groupCount);
		notice.setEmployeeCount(employeeCount);
		int len=4+4+4+1+2+(groupCount*4)+2+(employeeCount*4)+2;
		try {
			len+=receiver.getBytes("GBK").length+1+title.getBytes("GBK").length+2+content.getBytes("GBK").length;
			notice.setTotal_Length(len);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return notice;
	}
	
	/**
	 * Builds a JSON notice. department_ids come from type-0 node ids with their first two
	 * characters dropped, receiver_ids from the other nodes, and pictures and attachments each
	 * hold {file, md5, ext, size} objects. The length is the GBK byte count plus 12, matching
	 * packMsg's GBK write for 0x4001.
	 */
	public static PacketHeader getNoticeNew(String title,String content,String receiver,List<TreeNode> group,List<FileInfo> mImageList,List<FileInfo> mFileList){
		PacketHeader notice=new PacketHeader();
		notice.setCommand_Id(0x4001);
		notice.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		JSONObject obj=new JSONObject();
		JSONArray mDepartmentArr=new JSONArray();
		JSONArray mEceiverArr=new JSONArray();
		JSONArray mImageArr=new JSONArray();
		JSONArray mFileArr=new JSONArray();
		for(TreeNode node:group){
			if(node.getType()==0){
				mDepartmentArr.put(Integer.parseInt(node.getId().substring(2)));
			}else{
				mEceiverArr.put(Integer.parseInt(node.getId()));
			}
		}
		try {
			for (FileInfo mImage : mImageList) {
				JSONObject mImageObj=new JSONObject();
				mImageObj.put("file", mImage.getName());
				mImageObj.put("md5", mImage.getMd5());
				mImageObj.put("ext", mImage.getLastName());
				mImageObj.put("size",(long)mImage.getLength());
				mImageArr.put(mImageObj);
			}
			
			for (FileInfo mFile : mFileList) {
				JSONObject mFileObj=new JSONObject();
				mFileObj.put("file", mFile.getName());
				mFileObj.put("md5", mFile.getMd5());
				mFileObj.put("ext", mFile.getLastName());
				mFileObj.put("size",(long)mFile.getLength());
				mFileArr.put(mFileObj);
			}
			
			obj.put("department_ids", mDepartmentArr);
			obj.put("receiver_ids", mEceiverArr);
			obj.put("pictures", mImageArr);
			obj.put("attachments", mFileArr);
			obj.put("title", title);
			obj.put("msg", content);
			obj.put("receiver_names", receiver);
			notice.setmJson(obj.toString());
			Logger.e(TAG, "打印公告json"+obj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			notice.setTotal_Length(notice.getmJson().getBytes("GBK").length+12);
		} catch (UnsupportedEncodingException e) {
		}
		
		return notice;
	}
	
	/**
	 * Presence request of 13 bytes. The status int is cast to a byte, so only its low 8 bits are
	 * sent.
	 */
	public static Msg_Ptm_PresenceReq getpesencereq(int id, int state) {
		Msg_Ptm_PresenceReq ptm_presencereq = new Msg_Ptm_PresenceReq();
		ptm_presencereq.setTotal_Length(13);
		ptm_presencereq.setCommand_Id(0x0B);
		ptm_presencereq.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ptm_presencereq.setStatus((byte) state);
		return ptm_presencereq;
	}

	public static Msg_Ptm_PresenceReq getpesencereqnext(int id, int state) {
		Msg_Ptm_PresenceReq ptm_presencereq = new Msg_Ptm_PresenceReq();
		ptm_presencereq.setTotal_Length(13);
		ptm_presencereq.setCommand_Id(0x0B);
		ptm_presencereq.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ptm_presencereq.setStatus((byte) state);

		return ptm_presencereq;
	}

	/**
	 * Same as getpesencereq, but with the status fixed at 5.
	 */
	public static Msg_Ptm_PresenceReq getpesencereqnew() {
		Msg_Ptm_PresenceReq cmpp_connect = new Msg_Ptm_PresenceReq();
		cmpp_connect.setTotal_Length(13);
		cmpp_connect.setCommand_Id(0x0B);
		cmpp_connect.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		cmpp_connect.setStatus((byte) 5);
		return cmpp_connect;
	}


	public static Msg_Ptm_BuddyList_Req getBuddyList(int userid) {
		// 17 = header + user id + an extra byte set to 0.
		Msg_Ptm_BuddyList_Req cmpp_connect = new Msg_Ptm_BuddyList_Req();
		cmpp_connect.setTotal_Length(17);
		cmpp_connect.setCommand_Id(4);
		cmpp_connect.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		cmpp_connect.setUserid(userid);
		cmpp_connect.setExtra((byte) 0);
		Logger.i(TAG, "封装的包" + cmpp_connect.getTotal_Length());
		return cmpp_connect;
	}

	public static Msg_Recent_Msg_Req getRecentContacts() {
		// 17 = header + id 1 + type byte 1.
		Msg_Recent_Msg_Req recent = new Msg_Recent_Msg_Req();
		recent.setTotal_Length(17);
		recent.setCommand_Id(0xe000);
		recent.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		recent.setId(1);
		recent.setType((byte) 1);
		
		return recent;
	}

	// 删除最近联系人
	public static Msg_Recent_Msg_Req deleteRecent(String targetId) {
		// 18 includes the zero byte that packMsg writes before the id. Integer.valueOf throws for
		// a targetId that is not a number.
		Msg_Recent_Msg_Req recent = new Msg_Recent_Msg_Req();
		recent.setTotal_Length(18);
		recent.setCommand_Id(0xf000);
		recent.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		recent.setId(Integer.valueOf(targetId));
		recent.setType((byte) 1);
		return recent;
	}

	/**
	 * 
	 * @param userid
	 *            用户ID
	 * @return
	 */
	public static Msg_Ptm_Org_Req getOrg(int userid) {
		// 16 = header + user id.
		Msg_Ptm_Org_Req cmpp_connect = new Msg_Ptm_Org_Req();
		cmpp_connect.setTotal_Length(16);
		cmpp_connect.setCommand_Id(3);
		cmpp_connect.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		cmpp_connect.setUserid(userid);
		Logger.i(TAG, "封装的部门请求包" + cmpp_connect.getTotal_Length());
		return cmpp_connect;
	}

	/**
	 * chatType 0, 1 and 2 select ids 0x09, 0x60 and 0x60000; any other value keeps 0x09. For any
	 * msgType other than 1, the uuid hex is converted to bytes. Short.valueOf throws if msgid is
	 * not a number in the short range.
	 */
	public static Msg_Ptm_Message_Req getmessage(int fromuserid, int touserid,
			String msgcontent, String datetime, String msgid, int msgType,
			String uuid,int chatType) {
		Msg_Ptm_Message_Req ptm_msgcontent_req = new Msg_Ptm_Message_Req();
		int command_Id=0x09;
		switch(chatType){
		case 0:
			command_Id = 0x09 ;
			break;
		case 1:
			command_Id = 0x0060 ;
			break;	
		case 2:
			command_Id = 0x60000;
			break;
		}
		ptm_msgcontent_req.setCommand_Id(command_Id);
		ptm_msgcontent_req.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ptm_msgcontent_req.setFromuserid(fromuserid);
		ptm_msgcontent_req.setTouserid(touserid);
		ptm_msgcontent_req.setMsgtype(msgType);
		if (msgType != 1) {
			ptm_msgcontent_req.setUuid(CommonUtil.HexString2Bytes(uuid));
		}
		ptm_msgcontent_req.setSize((byte) 9);
		ptm_msgcontent_req.setAttr((byte) 0x00);
		ptm_msgcontent_req.setFacename((byte) 0x0C);
		ptm_msgcontent_req.setRed((byte) 0x00);
		ptm_msgcontent_req.setGreen((byte) 0x00);
		ptm_msgcontent_req.setBlue((byte) 0x00);
		ptm_msgcontent_req.setMsgid(Short.valueOf(msgid));
		Logger.i(TAG, "封装的消息序列号" + ptm_msgcontent_req.getMsgid());
		Logger.i(TAG, "封装的消息发送人" + ptm_msgcontent_req.getFromuserid());
		Logger.i(TAG, "封装的消息接受人" + ptm_msgcontent_req.getTouserid());
		ptm_msgcontent_req.setAutoreply((byte) 0x00);
		// This length uses the default charset. packMsg computes and writes its own length for
		// message commands, so Total_Length set here is not what goes on the wire.
		Integer msglenth = msgcontent.getBytes().length;
		ptm_msgcontent_req.setMsglen(Short.valueOf(msglenth.toString()));
		
		ptm_msgcontent_req.setDatetime(new String(getcreattime()));
		ptm_msgcontent_req.setMsgcontent(msgcontent);
		
		ptm_msgcontent_req.setTotal_Length(39 + msglenth);
		return ptm_msgcontent_req;
	}
	
	/**
	 * Same setup as getmessage with command 0x60 and no uuid or msgtype, so packMsg sends the text
	 * pieces.
	 */
	public static Msg_Ptm_Message_Req getGroupmessage(int fromuserid,
			int touserid, String msgcontent, String datetime, String msgid) {
		Msg_Ptm_Message_Req ptm_msgcontent_req = new Msg_Ptm_Message_Req();
		ptm_msgcontent_req.setCommand_Id(0x60);
		ptm_msgcontent_req.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ptm_msgcontent_req.setFromuserid(fromuserid);
		ptm_msgcontent_req.setTouserid(touserid);
		
		ptm_msgcontent_req.setSize((byte) 9);
		ptm_msgcontent_req.setAttr((byte) 0x00);
		ptm_msgcontent_req.setFacename((byte) 0x0C);
		ptm_msgcontent_req.setRed((byte) 0x00);
		ptm_msgcontent_req.setGreen((byte) 0x00);
		ptm_msgcontent_req.setBlue((byte) 0x00);
		ptm_msgcontent_req.setMsgid(Short.valueOf(msgid));
		Logger.i(TAG, "封装的消息序列号" + ptm_msgcontent_req.getMsgid());
		Logger.i(TAG, "封装的消息发送人" + ptm_msgcontent_req.getFromuserid());
		Logger.i(TAG, "封装的消息接受人" + ptm_msgcontent_req.getTouserid());
		ptm_msgcontent_req.setAutoreply((byte) 0x00);
		Integer msglenth = msgcontent.getBytes().length;
		ptm_msgcontent_req.setMsglen(Short.valueOf(msglenth.toString()));
		System.out.print("封装的中文包" + ptm_msgcontent_req.getMsglen());
		ptm_msgcontent_req.setDatetime(new String(getcreattime()));
		ptm_msgcontent_req.setMsgcontent(msgcontent);
		ptm_msgcontent_req.setTotal_Length(39 + msglenth);
		Logger.i(TAG, "封装的包" + ptm_msgcontent_req.getTotal_Length());
		return ptm_msgcontent_req;
	}
	
	
	/**
	 * Same as getGroupmessage with command 0x60000 (393216 in packMsg).
	 */
	public static Msg_Ptm_Message_Req getDismessage(int fromuserid,
			int touserid, String msgcontent, String datetime, String msgid) {
		Msg_Ptm_Message_Req ptm_msgcontent_req = new Msg_Ptm_Message_Req();
		ptm_msgcontent_req.setCommand_Id(0x060000);
		ptm_msgcontent_req.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ptm_msgcontent_req.setFromuserid(fromuserid);
		ptm_msgcontent_req.setTouserid(touserid);
		ptm_msgcontent_req.setSize((byte) 9);
		ptm_msgcontent_req.setAttr((byte) 0x00);
		ptm_msgcontent_req.setFacename((byte) 0x0C);
		ptm_msgcontent_req.setRed((byte) 0x00);
		ptm_msgcontent_req.setGreen((byte) 0x00);
		ptm_msgcontent_req.setBlue((byte) 0x00);
		ptm_msgcontent_req.setMsgid(Short.valueOf(msgid));
		Logger.i(TAG, "封装的消息序列号" + ptm_msgcontent_req.getMsgid());
		Logger.i(TAG, "封装的消息发送人" + ptm_msgcontent_req.getFromuserid());
		Logger.i(TAG, "封装的消息接受人" + ptm_msgcontent_req.getTouserid());
		ptm_msgcontent_req.setAutoreply((byte) 0x00);
		Integer msglenth = msgcontent.getBytes().length;
		ptm_msgcontent_req.setMsglen(Short.valueOf(msglenth.toString()));
		System.out.print("封装的中文包" + ptm_msgcontent_req.getMsglen());
		ptm_msgcontent_req.setDatetime(new String(getcreattime()));
		ptm_msgcontent_req.setMsgcontent(msgcontent);
		ptm_msgcontent_req.setTotal_Length(39 + msglenth);
		Logger.i(TAG, "封装的包" + ptm_msgcontent_req.getTotal_Length());
		return ptm_msgcontent_req;
	}

	public static Msg_Ptm_Password_Req Get_Ptm_Password(int id, String oldpwd,
			String newpwd) {
		// 80 = 16 bytes of header and user id plus the two hashes. The sequence id is the user id.
		Msg_Ptm_Password_Req ptm_password_req = new Msg_Ptm_Password_Req();
		ptm_password_req.setTotal_Length(80);
		ptm_password_req.setCommand_Id(0xf002);
		ptm_password_req.setSequence_Id(id);
		ptm_password_req.setUserid(id);
		/**
		 * 进行md5加密
		 */
		ptm_password_req.setOldpass(MD5CriUtil.generatePassword(oldpwd)
				.getBytes());
		ptm_password_req.setNewpass(MD5CriUtil.generatePassword(newpwd)
				.getBytes());
		return ptm_password_req;
	}

	public static Msg_Ptm_Alive_Req getalivereq(int userid) {
		// 16 = header + user id, with the sequence id from the shared counter.
		Msg_Ptm_Alive_Req ptm_alive_req = new Msg_Ptm_Alive_Req();
		ptm_alive_req.setTotal_Length(16);
		ptm_alive_req.setCommand_Id(0x0C);
		ptm_alive_req.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		ptm_alive_req.setUserid(userid);
		return ptm_alive_req;
	}

	public static Msg_Ptm_Logout_Req getlogoutreq(int userid) {
		// 16 = header + user id. Here the sequence id is the user id, not a counter value.
		Msg_Ptm_Logout_Req Msg_Ptm_LogoutReq = new Msg_Ptm_Logout_Req();
		Msg_Ptm_LogoutReq.setTotal_Length(16);
		Msg_Ptm_LogoutReq.setCommand_Id(0x02);
		Msg_Ptm_LogoutReq.setSequence_Id(userid);
		Msg_Ptm_LogoutReq.setUserid(userid);
		return Msg_Ptm_LogoutReq;
	}

	public static Msg_Ptm_Offline_Req getofflinereq(int userid) {
		// Header-only request of 12 bytes.
		Msg_Ptm_Offline_Req Msg_Ptm_OfflineReq = new Msg_Ptm_Offline_Req();
		Msg_Ptm_OfflineReq.setTotal_Length(12);
		Msg_Ptm_OfflineReq.setCommand_Id(0xf001);
		Msg_Ptm_OfflineReq.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		Logger.e(TAG, "获取离线消息----获取离线消息");
		return Msg_Ptm_OfflineReq;
	}
	
	public static Msg_Ptm_SMS_Req getSMSReq(String to, String msg, String timeStamp) {
		// The JSON comes from req.toJson, and the length is its UTF-8 byte count plus 12, matching
		// packMsg for 0xFF10.
		Msg_Ptm_SMS_Req req=new Msg_Ptm_SMS_Req();
		req.setCommand_Id(0xFF10);
		req.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		Logger.e(TAG, "req.toJson:"+req.toJson(to,msg,timeStamp));
		req.setmJson(req.toJson(to,msg,timeStamp));
		try {
			req.setTotal_Length(req.getmJson().getBytes("UTF-8").length+12);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		return req;
	}

	public static Msg_Ptm_Notice_Req getNoticeReq(int flag, int stamp) {
		// The flag and stamp are put into JSON, and the length is counted in UTF-8, matching
		// packMsg for 0xF030.
		Msg_Ptm_Notice_Req req = new Msg_Ptm_Notice_Req();
		req.setCommand_Id(0xf030);
		req.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		req.setmJson(req.toJson(flag, stamp));
		Logger.e(TAG,"req.getMJson:"+req.getmJson());
		try {
			req.setTotal_Length(req.getmJson().getBytes("UTF-8").length+12);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return req;
	}
	
	public static Msg_Ptm_Notice_Req getNoticeStateReq(String uuid) {
		// JSON of the form {"uuid":"..."}; the length is counted in UTF-8, matching packMsg for
		// 0xF031.
		Msg_Ptm_Notice_Req req = new Msg_Ptm_Notice_Req();
		req.setCommand_Id(0xf031);
		req.setSequence_Id(AtomicIntegerUtil.getIncrementID());
		String json="{\"uuid\":\""+uuid+"\"}";
		req.setmJson(json);
		try {
			req.setTotal_Length(req.getmJson().getBytes("UTF-8").length+12);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return req;
	}

	public static Msg_Ptm_BuddyInfo_Req getbuddyreq(int userid) {
		// 16 = header + user id; the sequence id is the user id.
		Msg_Ptm_BuddyInfo_Req Msg_Ptm_buuddyReq = new Msg_Ptm_BuddyInfo_Req();
		Msg_Ptm_buuddyReq.setTotal_Length(16);
		Msg_Ptm_buuddyReq.setCommand_Id(0x06);
		Msg_Ptm_buuddyReq.setSequence_Id(userid);
		Msg_Ptm_buuddyReq.setUserid(userid);
		return Msg_Ptm_buuddyReq;
	}

	public static Msg_Ptm_UpNotify_Req getFtpUpNotify(int oid, int chatType,int fileLen, byte[] uuid,String filename) {
		// Total 100 for the fixed notify layout. chatType 0, 1 and 2 select 0xF003, 0xF005 and
		// 0xF007; any other value keeps 0xF003. The sequence id is the oid.
		Msg_Ptm_UpNotify_Req ptm_ftpnotice_req = new Msg_Ptm_UpNotify_Req();
		ptm_ftpnotice_req.setTotal_Length(100);
		int command_Id = 0xF003;
		switch(chatType){
		case 0:
			command_Id = 0xF003;
			break;
		case 1:
			command_Id = 0xF005;
			break;
		case 2:
			command_Id = 0xF007;
			break;
		}
		ptm_ftpnotice_req.setCommand_Id(command_Id);
		ptm_ftpnotice_req.setSequence_Id(oid);
		ptm_ftpnotice_req.setOid(oid);
		ptm_ftpnotice_req.setFilename(filename);
		Logger.i(TAG, "发送文件的名称:" + ptm_ftpnotice_req.getFilename()
				+ "文件名称大小" + ptm_ftpnotice_req.getFilename().length());

		ptm_ftpnotice_req.setFilelen(fileLen);
		ptm_ftpnotice_req.setUuidbyte(uuid);
		Logger.i(TAG, "发送的文件消息包" + ptm_ftpnotice_req.getOid());
		return ptm_ftpnotice_req;
	}
	
	public static Msg_Ptm_UpNotify_Req getFtpUpNotify(int oid, int fileLen, byte[] uuid,String filename) {
		// Same as the chatType overload, but always uses command 0x1000.
		Msg_Ptm_UpNotify_Req ptm_ftpnotice_req = new Msg_Ptm_UpNotify_Req();
		ptm_ftpnotice_req.setTotal_Length(100);
		ptm_ftpnotice_req.setCommand_Id(0x1000);
		ptm_ftpnotice_req.setSequence_Id(oid);
		ptm_ftpnotice_req.setOid(oid);
		ptm_ftpnotice_req.setFilename(filename);
		Logger.i(TAG, "发送文件的名称:" + ptm_ftpnotice_req.getFilename()
				+ "文件名称大小" + ptm_ftpnotice_req.getFilename().length());

		ptm_ftpnotice_req.setFilelen(fileLen);
		ptm_ftpnotice_req.setUuidbyte(uuid);
		Logger.i(TAG, "发送的文件消息包" + ptm_ftpnotice_req.getOid());
		return ptm_ftpnotice_req;
	}

	public static Msg_Ptm_GroupList_Req getGroup(int userid) {
		// 16 = header + user id, with fixed sequence 122.
		Msg_Ptm_GroupList_Req cmpp_connect = new Msg_Ptm_GroupList_Req();
		cmpp_connect.setTotal_Length(16);
		cmpp_connect.setCommand_Id(0x10);
		cmpp_connect.setSequence_Id(122);
		cmpp_connect.setUserid(userid);
		return cmpp_connect;
	}
	
	public static Msg_Ptm_GroupMember_Req getGroupMember(int userid,int gid){
		// Sets gid as well, but packMsg's case 32 writes only the user id after the header, which
		// matches the total of 16.
		Msg_Ptm_GroupMember_Req cmpp_connect = new Msg_Ptm_GroupMember_Req();
		cmpp_connect.setTotal_Length(16);
		cmpp_connect.setCommand_Id(0x20);
		cmpp_connect.setSequence_Id(122);
		cmpp_connect.setUserid(userid);
		cmpp_connect.setGid(gid);
		return cmpp_connect;
	}
	
	
	public static Msg_Ptm_Group_InviteResult_Req getInviteReq(int userId,int gid,int reject){
		// 21 = header + gid + user id + reject byte. The reject int is cast to a byte.
		Msg_Ptm_Group_InviteResult_Req  cmpp_connect=new Msg_Ptm_Group_InviteResult_Req();
		cmpp_connect.setTotal_Length(21);
		cmpp_connect.setCommand_Id(0x90);
		cmpp_connect.setSequence_Id(122);
		cmpp_connect.setGid(gid);
		cmpp_connect.setUserId(userId);
		cmpp_connect.setReject((byte) reject);
		Logger.i(TAG, "发送群邀请包");
		return cmpp_connect;
	}
	
	
	public static Msg_Ptm_DiscussList_Req getDiss(int userid) {
		// 16 = header + user id, with fixed sequence 1223.
		Msg_Ptm_DiscussList_Req cmpp_connect = new Msg_Ptm_DiscussList_Req();
		cmpp_connect.setTotal_Length(16);
		cmpp_connect.setCommand_Id(0x10000);
		cmpp_connect.setSequence_Id(1223);
		cmpp_connect.setUserid(userid);
		return cmpp_connect;
	}

	public static Msg_Ptm_Group_Get_Req groupGetReq(int gid){
		// 16 = header + gid.
		Msg_Ptm_Group_Get_Req cmpp_connect = new Msg_Ptm_Group_Get_Req();
		cmpp_connect.setTotal_Length(16);
		cmpp_connect.setCommand_Id(0xd0);
		cmpp_connect.setSequence_Id(104);
		cmpp_connect.setGid(gid);
		Logger.i(TAG, "发送群邀请包");
		return cmpp_connect;
	}

	public static PacketHeader getAddressList() {
		// Header only: total 12, sequence 2.
		PacketHeader pack = new PacketHeader();
		pack.setTotal_Length(12);
		pack.setCommand_Id(0xb0000);
		pack.setSequence_Id(2);
		return pack;
	}
	
	public static PacketHeader getAddress(String id) {
		// The length counts the GBK bytes of {"uid":<id>} plus 12. If the encoding call fails,
		// Total_Length is left unset.
		PacketHeader pack = new PacketHeader();
		pack.setCommand_Id(0xa0000);
		pack.setSequence_Id(2);
		String myJson = "{\"uid\":" + id + "}";
		pack.setmJson(myJson);
		try {
			pack.setTotal_Length(pack.getmJson().getBytes("GBK").length + 12);
		} catch (UnsupportedEncodingException e) {
		}
		return pack;
	}
	
	
	public static PacketHeader getReadReq(String uuid) {
		// The uuid JSON's length is counted in GBK, matching packMsg's GBK write for 0xF032.
		Msg_Ptm_Read_Req read_req=new Msg_Ptm_Read_Req();
		read_req.setCommand_Id(0xf032);
		read_req.setSequence_Id(104);
		String json="{\"uuid\":\""+uuid+"\"}";
		read_req.setmJson(json);
		try {
			read_req.setTotal_Length(read_req.getmJson().getBytes("GBK").length + 12);
		} catch (UnsupportedEncodingException e) {
		}
		Logger.e(TAG, "公告已读取，向服务器发送回执1");
		return read_req;
	}
	
	public static PacketHeader getStrutsList() {
		// Header-only request of 12 bytes; the reply 0x81000003 carries the full structure.
		Msg_Ptm_Read_Req read_req=new Msg_Ptm_Read_Req();
		read_req.setCommand_Id(0x1000003);
		read_req.setSequence_Id(3);
		read_req.setTotal_Length(12);
		Logger.e(TAG, "获取全部组织架构");
		return read_req;
	}
	
	public static PacketHeader getNewMessageList(ChatRecordBean bean ) {
		// Asks for at most 15 records. timebegin is taken from getNewtime and timeend from
		// getOldtime. getYourid must parse as an int.
		Msg_Ptm_Read_Req read_req=new Msg_Ptm_Read_Req();
		read_req.setCommand_Id(0xd0000);
		read_req.setSequence_Id(4);
		String json="{\"uid\":"+Integer.parseInt(bean.getYourid())+",\"timebegin\":\""+bean.getNewtime()+"\",\"timeend\":\""+bean.getOldtime()+"\",\"msgcnt\":"+15+"}";
		read_req.setmJson(json);
		try {
			read_req.setTotal_Length(read_req.getmJson().getBytes("GBK").length + 12);
		} catch (UnsupportedEncodingException e) {
		}
		Logger.e(TAG, "同步最新消息记录"+read_req.getmJson());
		return read_req;
	}
	
	
	public static PacketHeader getNewSMSMessageList(SMSRecordBean smsBean,int reqType ) {
		// reqType 0, 1 and 2 pick the key orgnum, ctxnum or extnum. Any other value leaves the
		// JSON empty, which gives a 12-byte header-only frame.
		Msg_Ptm_Read_Req read_req=new Msg_Ptm_Read_Req();
		read_req.setCommand_Id(0xd0001);
		read_req.setSequence_Id(4);
		String json="";
		switch(reqType){
		case 0:
			json="{\"orgnum\":\""+smsBean.getYourid()+"\",\"timebegin\":\""+smsBean.getNewtime()+"\",\"timeend\":\""+smsBean.getOldtime()+"\",\"msgcnt\":"+15+"}";
			break;
		case 1:
			json="{\"ctxnum\":\""+smsBean.getYourid()+"\",\"timebegin\":\""+smsBean.getNewtime()+"\",\"timeend\":\""+smsBean.getOldtime()+"\",\"msgcnt\":"+15+"}";
			break;
		case 2:
			json="{\"extnum\":\""+smsBean.getYourid()+"\",\"timebegin\":\""+smsBean.getNewtime()+"\",\"timeend\":\""+smsBean.getOldtime()+"\",\"msgcnt\":"+15+"}";
			break;
		}
		Logger.i(TAG, "向服务器请求的 json数据时："+json);
		read_req.setmJson(json);
		try {
			read_req.setTotal_Length(read_req.getmJson().getBytes("GBK").length + 12);
		} catch (UnsupportedEncodingException e) {
		}
		Logger.i(TAG, "短信：id："+smsBean.getYourid()+";:time服务器时间:"+smsBean.getOldtime());
		Logger.e(TAG, "同步最新消息记录——》"+read_req.getmJson());
		return read_req;
	}

	
	public static PacketHeader uploadLocation(String userId,String sheng,String shi,String qu) {
		// Province, city and district are sent as GBK JSON under command 0xC0000. The 0x800c0000
		// reply then copies MyUploadLocationService's statics into lastCity. userId must parse as
		// an int.
		Msg_Ptm_Read_Req read_req=new Msg_Ptm_Read_Req();
		read_req.setCommand_Id(0x000C0000);
		read_req.setSequence_Id(4);
		String json="{\"uid\":"+Integer.parseInt(userId)+",\"token\":\"\",\"province\":\""+sheng+"\",\"city\":\""+shi+"\",\"district\":\""+qu+"\"}";
		read_req.setmJson(json);
		try {
			read_req.setTotal_Length(read_req.getmJson().getBytes("GBK").length + 12);
		} catch (UnsupportedEncodingException e) {
		}
		Logger.e(TAG, "上报地理位置"+read_req.getmJson());
		return read_req;
	}
	
}
