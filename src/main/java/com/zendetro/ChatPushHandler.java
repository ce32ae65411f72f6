/*
 * Dispatches chat-family push packets by command id. Acks stop the resend timer kept in
 * TimerManager under the message's uniqueId, raise the stored state only upward and are answered
 * with a process packet. Incoming messages are stored once per uniqueId and added to the recent
 * list, and they are answered with a receipt even when they are duplicates. The UI is reached
 * through showInChat, which delivers to ChatNewActivity1 only while it is open for that peer;
 * onMessage and the shake case fall back to a per-peer notification.
 */
package com.zendetro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.MustSentMessageDao;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.TimerManager;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.MustSentJsonFactory;
import com.zendetro.packet.utils.PacketWindows;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天推送（必达协议）：服务器和对方的回执停止消息的重发并更新状态（2 已到服务器、3 已送达、4 已读），
 * 收到的消息入库、回执、写入最近会话，在打开的聊天界面中显示，否则发通知；震动同样处理。
 */
public class ChatPushHandler {
	private static final String TAG = "ChatPushHandler";
	private final Context context;
	private final MustSentMessageDao msDao;
	private final RecentDao recentDao;
	private final StructureDao structureDao;
	private final NotificationManager nm;
	/**
	 * Shared registry of resend timers keyed by uniqueId; onAck cancels and removes the entry.
	 */
	private final TimerManager manager = TimerManager.getInstance();

	public ChatPushHandler(Context context) {
		this.context = context;
		msDao = new MustSentMessageDao(context);
		recentDao = new RecentDao(context);
		structureDao = new StructureDao(context);
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// ChatNewActivity1 cancels the chat's notification through the application
		((MyApplication) context.getApplicationContext()).setNotificationManager(nm);
		// messages still "sending" from an earlier run have no resend timer any more: failed, to be resent
		msDao.updateMessageStateToLose();
	}

	/**
	 * Handles a packet of the chat family or a shake; false for any other packet.
	 */
	public boolean handle(PacketHeader packet) {
		try {
			// Each body is parsed from the trimmed JSON string; a parse failure in any case is
			// logged and reported as unhandled (false).
			switch (packet.getCommand_Id()) {
			case 0x81000009:// 流程2：服务器已收到
			case 0xA1000009:// 流程7：对方已收到或已读
				onAck(packet.getCommand_Id(), new JSONObject(packet.getmJson().trim()));
				return true;
			case 0x01000009:// 流程4：收到消息
				onMessage(new JSONObject(packet.getmJson().trim()));
				return true;
			case 0x10002:// 震动
				// The shake body carries the sender id as an int; it becomes a string so it can be
				// compared with the open chat's id.
				String from = String.valueOf(new JSONObject(packet.getmJson().trim()).getInt("uid"));
				if (!showInChat(from, new Intent().putExtra("type", 3))) {
					notify(from, "向您发送了一个震动");
				}
				return true;
			case 0x91000009:// 流程6、9：服务器确认了我的回执
			// Handled, with nothing further to do.
			case 0xB1000009:
				return true;
			}
		} catch (JSONException e) {
			Logger.e(TAG, "聊天推送解析失败:" + packet.getmJson());
		}
		return false;
	}

	private void onAck(int command, JSONObject ack) throws JSONException {
		String uniqueId = ack.getString("uniqueId");
		// A second ack for the same message finds no timer and skips this step.
		Timer timer = manager.getTimer(uniqueId);
		if (timer != null) {
			timer.cancel();
			manager.removeTimer(uniqueId);
		}
		// msgtrace is the state minus 1 (MustSentJsonFactory.getProcess)
		int state = ack.optBoolean("read") ? 4 : ack.optInt("msgtrace") + 1;
		// States only move forward: an ack giving 3 that arrives after the read ack (4) leaves 4
		// stored. For example read=false and msgtrace=1 gives 2.
		if (state > msDao.findMessageState(uniqueId)) {
			if (state == 4) {
				// Only the read state also records a read time, now in milliseconds.
				msDao.updateMessageStateAndReadTime(uniqueId, 4, String.valueOf(System.currentTimeMillis()));
			} else {
				msDao.updateMessageState(uniqueId, state);
			}
			showInChat(msDao.findTargetIdByUniqueId(uniqueId),
					new Intent().putExtra("type", 1).putExtra("uniqueId", uniqueId).putExtra("state", state));
		}
		// 流程3、8
		PtmPushManager.sendRequest(context, MustSentJsonFactory.getProcess(uniqueId, command, state, -1));
	}

	private void onMessage(JSONObject m) throws JSONException {
		String uniqueId = m.getString("uniqueId");
		String from = m.getString("from");
		JSONArray message = m.getJSONArray("message");
		// True when the chat with this sender is on screen. It chooses the stored state, the
		// unread flag in the recent list and the receipt's last argument.
		boolean open = PacketWindows.ChatMsg_OPEN && String.valueOf(PacketWindows.CURRENT_ID).equals(from);
		// A first part of type 100 marks a read notice, not content, so nothing is stored for it.
		if (message.length() > 0 && message.getJSONObject(0).optInt("type") == 100) {
			// 已读通知：对方已看过我发给他的消息
			msDao.updateMessageReadTimeUnRead(from, 0, String.valueOf(System.currentTimeMillis()));
			showInChat(from, new Intent().putExtra("type", 4));
		} else if (!msDao.messageIsExits(uniqueId)) {
			String date = m.optString("date");
			MustSentMessage msg = new MustSentMessage();
			msg.setUniqueId(uniqueId);
			msg.setFrom(from);
			msg.setTargetId(from);
			// A missing or non-numeric date falls back to now; the length check rejects an empty
			// date.
			msg.setDate(TextUtils.isDigitsOnly(date) && date.length() > 0 ? date : String.valueOf(System.currentTimeMillis()));
			// Content is the array's JSON without its outer brackets, e.g. [{"type":1}] becomes
			// {"type":1}.
			msg.setContent(message.toString().substring(1, message.toString().length() - 1));
			msg.setMsg(m.toString());
			msg.setPath("");
			msg.setType(1);
			// 5 未读, 6 已读（聊天界面开着）
			msg.setState(open ? 6 : 5);
			msg.setProgress(100);
			msDao.insert(msg);
			String name = structureDao.findNameById(from);
			recentDao.saveChat(from, TextUtils.isEmpty(name) ? from : name, uniqueId, summary(message), msg.getDate(), !open);
			context.getContentResolver().notifyChange(URIManager.RECENT_URI, null);
			if (!showInChat(from, new Intent().putExtra("type", 2).putExtra("message", msg))) {
				notify(from, summary(message));
			}
		}
		// 流程5
		PtmPushManager.sendRequest(context, MustSentJsonFactory.getProcess(uniqueId, 0x91000009, 3, open ? 1 : 0));
	}

	/** Hands the intent to the chat with peer when that chat is on screen (onNewIntent). */
	private boolean showInChat(String peer, Intent intent) {
		// Both the open flag and the current peer id must match; otherwise the intent is dropped
		// and the caller decides whether to notify.
		if (!PacketWindows.ChatMsg_OPEN || !String.valueOf(PacketWindows.CURRENT_ID).equals(peer)) {
			return false;
		}
		// NEW_TASK is required because context may not be an activity.
		intent.setClass(context, ChatNewActivity1.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** A notification per colleague (id = colleague id) that opens the chat. */
	private void notify(String from, String text) {
		// With no node in the structure table, the id serves as both id and name.
		TreeNode node = structureDao.findNodeByid(from);
		if (node == null) {
			node = new TreeNode();
			node.setId(from);
			node.setName(from);
		}
		Intent intent = new Intent(context, ChatNewActivity1.class).putExtra("node", node);
		// The peer id is both the request code and the notification id, so each peer has one
		// notification that a newer message replaces; FLAG_UPDATE_CURRENT puts the newest node
		// into the existing PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(from), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.news_newtalk_xhdpi);
		builder.setTicker(node.getName() + ":" + text);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(node.getName());
		builder.setContentText(text);
		builder.setAutoCancel(true);
		builder.setContentIntent(pi);
		nm.notify(Integer.parseInt(from), builder.getNotification());
	}

	/** The text shown for a message in the recent list and the notification. */
	static String summary(JSONArray message) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < message.length(); i++) {
			JSONObject part = message.optJSONObject(i);
			// A null part counts as type 0 and, like any unknown type, adds nothing; a text part
			// "hi" followed by an emoji part gives "hi[表情]".
			switch (part == null ? 0 : part.optInt("type")) {
			case 1:
				sb.append(part.optString("text"));
				break;
			case 2:
				sb.append("[表情]");
				break;
			case 3:
			case 6:
				sb.append("[图片]");
				break;
			case 4:
				sb.append("[位置]");
				break;
			case 5:
				// Type 5 reads as voice when extentype is .amr and as a file otherwise.
				sb.append(".amr".equals(part.optString("extentype")) ? "[语音]" : "[文件]");
				break;
			}
		}
		return sb.toString();
	}
}
