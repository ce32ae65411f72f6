/*
 * Turns each incoming SMS into a stored conversation message plus either a popup window or a
 * notification. onReceive joins the broadcast's PDUs and passes the sender to receive. receive
 * tries a relay number, the colleague table, the client table and the private-client table in that
 * order and stops at the first match. The static fields of ContentValues act as shared state:
 * IS_OPEN selects a notification over the popup, and CURRENT_SMS_ID, CURRENT_SMS_NUM and
 * CURRENT_SMS_CLIENT_ID suppress the notification for the conversation already on screen. Client
 * messages are also handed to MyApplication before they are stored.
 */
package com.zendetro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.ClientSMSNewActivity;
import com.zendetro.R;
import com.zendetro.app.MyApplication;
import com.zendetro.StructureSMSActivity;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.db.dao.ClientSMSDao;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.db.dao.StructureSMSDao;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.UserInfo;

/**
 * 自定义短信广播接收者
 */
public class MySMSReceiver extends BroadcastReceiver {

	private static final String TAG = "MySMSReceiver";

	/**
	 * Hands the PDUs of the broadcast, joined into one message, to receive(), with the country prefix stripped so
	 * "+8613912345678" is looked up as "13912345678".
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// step1：获取接收的消息
		if (intent != null && intent.getExtras() != null) {
			// step2：获取封装短信信息的pdus的集合
			Object[] objects = (Object[]) intent.getExtras().get("pdus");
			// A broadcast without pdus does nothing.
			if (objects != null) {
				String to = null;
				StringBuilder body = new StringBuilder();
				// step3：迭代此集合
				for (Object pdu : objects) {
					// step4：将pdu转换成SmsMessage
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
					// step5：获取发送地址的号码Telephone
					if (to == null) {
						// The address comes from the first PDU that has one; every PDU only
						// appends its body, in broadcast order.
						to = smsMessage.getOriginatingAddress();
					}
					// step6：获取短信内容
					body.append(smsMessage.getMessageBody());
				}
				// With no address in any PDU, the message is dropped.
				if (to != null) {
					// Numbers without the prefix pass through unchanged.
					if (to.startsWith("+86")) {
						to = to.substring(3, to.length());
					}
					receive(context, to, body.toString());
				}
			}
		}
	}

	/**
	 * One SMS from the phone number "to" (received by the phone, or pushed by the server's SMS
	 * gateway). A relay from ContentValues.SMS_CAT is checked first, then colleague, then client,
	 * then private client. The message is stored in the matching table, then shown either in the
	 * popup (app not open) or as a notification that opens the conversation, depending on
	 * ContentValues.IS_OPEN. Unknown numbers are dropped.
	 */
	public void receive(Context context, String to, String content) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		// Declared final because the close listeners below capture it.
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		ClientSMSDao clientSMSDao = new ClientSMSDao(context);
		StructureSMSDao structureSMSDao = new StructureSMSDao(context);
		ClientDao clientDao = new ClientDao(context);
		PrivateClientDao privateClientDao = new PrivateClientDao(context);
		StructureDao structureDao = new StructureDao(context);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The popup view of this message; both close controls remove it.
		final View view = View.inflate(context, R.layout.popup_select_view,
				null);

		view.setFocusableInTouchMode(true);
		view.setFocusable(true);

		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		TextView tv_sms_content = (TextView) view
				.findViewById(R.id.tv_sms_content);
		TextView tv_cat_flag = (TextView) view.findViewById(R.id.tv_cat_flag);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		Button bn_close = (Button) view.findViewById(R.id.bn_close);

		iv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(view);
			}
		});

		bn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(view);
			}
		});

		// Relay branch: the sending colleague is named inside the text rather than by the number,
		// and the row is stored under the relay number.
		if (ContentValues.SMS_CAT.equals(to)) {
			String from_id = "";
			String from_name = "";
			if (content.contains(")的短信息]")) {
				// Example: "...(1024)的短信息]hello" splits into a part ending in "(1024" and "hello".
				// The limit of -1 keeps an empty second part when the marker ends the text, so
				// strs[1] always exists.
				String strs[] = content.split("\\)的短信息]", -1);
				from_id = strs[0];
				String name_content = strs[1];
				content = name_content;
				// Takes what follows the last "("; with no "(", lastIndexOf gives -1 and the whole
				// prefix becomes the id.
				from_id = from_id.substring(from_id.lastIndexOf("(") + 1);

				// 数据库,存储消息
				structureSMSDao.insert(
						to,
						name_content,
						1,
						CommonUtils.getCurrentTime(),
						0,
						"",
						1,
						0,
						from_id
						);

				// 根据id查找联系人姓名
				from_name = structureDao.findNameById(from_id);
				// 窗体上显示联系人
				tv_num.setText(from_name + "(" + from_id + ")");

				tv_sms_content.setText(name_content);
			} else {
				// Fallback format is id:text; for example, "1024:hello" gives id "1024" and text
				// "hello". Without a colon the id stays empty, and the message is shown but not
				// stored.
				int index = content.indexOf(":");
				if (index >= 0) {
					from_id = content.substring(0, index);
					content = content.substring(index + 1);
				}

				tv_sms_content.setText(content);

				if (!TextUtils.isEmpty(from_id)) {
					// 存库
					structureSMSDao.insert(
							to,
							content,
							1,
							CommonUtils.getCurrentTime(),
							0,
							"",
							1,
							0,
							from_id
							);

					from_name = structureDao.findNameById(from_id);
					// 窗体上显示联系人
					tv_num.setText(from_name + "(" + from_id + ")");
				}

			}

			// The flag marks relayed messages; the other branches hide it.
			tv_cat_flag.setVisibility(View.VISIBLE);

			// A popup when IS_OPEN is empty; otherwise a notification. The notification needs a
			// sender id, so a relay message without one shows nothing while the app is open.
			if (TextUtils.isEmpty(ContentValues.IS_OPEN)) {
				addView(wm, view);
			} else {
				if (!TextUtils.isEmpty(from_id)) {
					// The relay branch compares the colleague id with CURRENT_SMS_ID, while the
					// direct colleague branch compares the phone number with CURRENT_SMS_NUM.
					if (!from_id.equals(ContentValues.CURRENT_SMS_ID)) {
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
						builder.setSmallIcon(R.drawable.sms_icon);
						builder.setTicker("您有新的消息");
						builder.setWhen(System.currentTimeMillis());
						builder.setContentTitle("您有新的消息");

						builder.setContentText(content);
						// 设置点击后，Notification自动消除。
						builder.setAutoCancel(true);
						// 点击的目的是要调用到一个短信的界面
						Intent i = new Intent(context, StructureSMSActivity.class);

						// Turns a null name into an empty string before it goes into the node.
						if (TextUtils.isEmpty(from_name)) {
							from_name = "";
						}

						// 获取电话号码, 传给短信界面
						String from_number = structureDao.findPhoneById(from_id);

						TreeNode node = new TreeNode();
						node.setId(from_id);
						node.setMobile(from_number);
						node.setName(from_name);

						i.putExtra("node", node);
						// The request code is the sender's, so each sender's
						// notification opens its own conversation.
						PendingIntent pi = PendingIntent.getActivity(context, notificationId(from_id), i,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						builder.setContentIntent(pi);

						// The sound is set on the built Notification; the URI names the raw
						// resource by package and resource id.
						Notification notification = builder.getNotification();
						// 指定声音
						notification.sound = Uri
								.parse("android.resource://"
										+ context.getPackageName()
										+ "/" + R.raw.msg);

						// Uses the same id as the request code, so a newer message from this
						// sender replaces its earlier notification instead of adding one.
						manager.notify(notificationId(from_id),notification);
					}
				}
			}

		} else if (structureDao.findPhone(to)) {
			// 如果是同事
			String from_name = structureDao.findNameByPhone(to);
			// Name and id both come from the colleague row found by this phone number; the id
			// becomes the notification id.
			String from_id = structureDao.findIdByPhone(to);


			structureSMSDao.insert(
					to,
					content,
					1,
					CommonUtils.getCurrentTime(),
					0,
					"",
					1,
					0,
					from_id
					);

			// Direct senders show as name(phone), relayed ones as name(id).
			tv_num.setText(from_name + "(" + to + ")");
			tv_sms_content.setText(content);

			tv_cat_flag.setVisibility(View.INVISIBLE);

			if (!TextUtils.isEmpty(ContentValues.IS_OPEN)) {
				// No notification while the conversation with this number is the current one.
				if (!to.equals(ContentValues.CURRENT_SMS_NUM)) {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					builder.setSmallIcon(R.drawable.sms_icon);
					builder.setTicker("您有新的消息");
					builder.setWhen(System.currentTimeMillis());
					builder.setContentTitle("您有新的消息");

					builder.setContentText(content);
					// 设置点击后，Notification自动消除。
					builder.setAutoCancel(true);
					// 点击的目的是要调用到一个短信的界面
					Intent i = new Intent(context,StructureSMSActivity.class);

					TreeNode node = new TreeNode();
					node.setId(from_id);
					node.setName(from_name);
					node.setMobile(to);


					i.putExtra("node", node);
					// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with
					// the same request code, so the node always describes the latest message's
					// sender.
					PendingIntent pi = PendingIntent.getActivity(context, notificationId(from_id), i,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					builder.setContentIntent(pi);

					Notification notification = builder.getNotification();
					// 指定声音
					notification.sound = Uri
							.parse("android.resource://"
									+ context.getPackageName()
									+ "/" + R.raw.msg);

					manager.notify(notificationId(from_id),notification);
				}
			} else {
				addView(wm, view);
			}

		} else if (clientDao.findPhone(to)) {
			// 如果是客户
			String from_id = clientDao.findIdByPhone(to);
			String from_name = clientDao.findNameByPhone(to);

			// Client and private-client messages share the same table. An open conversation with
			// this client appends the message it is handed here when the table changes.
			String date = CommonUtils.getCurrentTime();
			// Called before the insert, since the open conversation picks the message up when the
			// table changes.
			showInOpenConversation(context, from_id, to, content, date);
			clientSMSDao.insert(to, content, 1,
					date, 0, "", 1, 0,
					from_id);

			tv_num.setText(from_name + "(" + to + ")");
			tv_sms_content.setText(content);
			tv_cat_flag.setVisibility(View.INVISIBLE);
			if (!TextUtils.isEmpty(ContentValues.IS_OPEN)) {
				// No notification while this client's conversation is the current one.
				if (!from_id.equals(ContentValues.CURRENT_SMS_CLIENT_ID)) {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
					builder.setSmallIcon(R.drawable.sms_icon);
					builder.setTicker("您有新的消息");
					builder.setWhen(System.currentTimeMillis());
					builder.setContentTitle("您有新的消息");

					builder.setContentText(content);
					// 设置点击后，Notification自动消除。
					builder.setAutoCancel(true);
					// 点击的目的是要调用到一个短信的界面
					Intent i = new Intent(context,
							ClientSMSNewActivity.class);

					TreeNode node = new TreeNode();
					node.setId(from_id);
					node.setName(from_name);
					node.setMobile(to);

					i.putExtra("node", node);
					// Tells the opened screen this is a public client; the private-client branch
					// passes privateclient.
					i.putExtra("isClient", "publicclient");
					i.putExtra("flag", "sms");

					PendingIntent pi = PendingIntent.getActivity(
							context, notificationId(from_id), i,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					builder.setContentIntent(pi);

					Notification notification = builder
							.getNotification();
					// 指定声音
					notification.sound = Uri
							.parse("android.resource://"
									+ context.getPackageName()
									+ "/" + R.raw.msg);

					manager.notify(
							notificationId(from_id),
							notification);
				}
			} else {
				addView(wm, view);
			}

		} else if (privateClientDao.findPhone(to)) {
			// Reached only when the number is in no colleague or client row.
			String from_id = privateClientDao.findIdByPhone(to);
			String from_name = privateClientDao.findNameByPhone(to);

			String date = CommonUtils.getCurrentTime();
			showInOpenConversation(context, from_id, to, content, date);
			clientSMSDao.insert(to, content, 1,
					date, 0, "", 1, 0,
					from_id);

			tv_num.setText(from_name + "(" + to + ")");
			tv_sms_content.setText(content);
			tv_cat_flag.setVisibility(View.INVISIBLE);
			if (!TextUtils.isEmpty(ContentValues.IS_OPEN)) {
				// Same check as for clients, since both kinds share
				// CURRENT_SMS_CLIENT_ID.
				if (!from_id.equals(ContentValues.CURRENT_SMS_CLIENT_ID)) {
					// 创建notification对象
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);

					builder.setSmallIcon(R.drawable.sms_icon);
					builder.setTicker("您有新的消息");
					builder.setWhen(System.currentTimeMillis());
					builder.setContentTitle("您有新的消息");

					builder.setContentText(content);
					// 设置点击后，Notification自动消除。
					builder.setAutoCancel(true);
					// 点击的目的是要调用到一个短信的界面
					Intent i = new Intent(context,
							ClientSMSNewActivity.class);

					TreeNode node = new TreeNode();
					node.setId(from_id);
					node.setName(from_name);
					node.setMobile(to);

					i.putExtra("node", node);
					i.putExtra("isClient", "privateclient");
					i.putExtra("flag", "sms");

					PendingIntent pi = PendingIntent.getActivity(
							context, notificationId(from_id), i,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					builder.setContentIntent(pi);

					Notification notification = builder
							.getNotification();
					// 指定声音
					notification.sound = Uri
							.parse("android.resource://"
									+ context.getPackageName()
									+ "/" + R.raw.msg);

					manager.notify(
							notificationId(from_id),
							notification);
				}
			} else {
				addView(wm, view);
			}
		}
	}

	/**
	 * Shows the popup as a centered window sized to its content.
	 */
	private void addView(WindowManager windowManager, View view) {
		final LayoutParams params = new LayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		// FLAG_NOT_FOCUSABLE keeps key focus with whatever is below, while touches inside the
		// window still reach the close controls; keep-screen-on holds the display awake while the
		// popup is attached.
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.x = 0;
		params.y = 0;
		// TYPE_PHONE is refused from Android 8 on; both need the overlay permission.
		params.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY
				: LayoutParams.TYPE_PHONE;
		windowManager.addView(view, params);
	}

	/**
	 * While the conversation with this client is open (ClientSMSNewActivity), hands it the
	 * received message, which it appends when the SMS table changes.
	 */
	private void showInOpenConversation(Context context, String fromId, String address, String content,
			String date) {
		// A null id, or one that is not the current client conversation, hands nothing over; the
		// same check serves public and private clients.
		if (fromId != null && fromId.equals(ContentValues.CURRENT_SMS_CLIENT_ID)) {
			SMSBean bean = new SMSBean();
			bean.setAddress(address);
			bean.setContent(content);
			// Type 1 matches the 1 that receive passes as the third insert argument for these
			// messages.
			bean.setType(1);
			bean.setDate(date);
			bean.setFromUserId(fromId);
			((MyApplication) context.getApplicationContext()).setSmsBeanAddReceive(bean);
		}
	}

	/**
	 * Numeric ids are used as they are; for example, "1024" gives 1024. Ids that are not numbers
	 * or exceed the int range, such as "99999999999", fall back to their hash code, and null gives
	 * 0.
	 */
	private int notificationId(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return id == null ? 0 : id.hashCode();
		}
	}

}
