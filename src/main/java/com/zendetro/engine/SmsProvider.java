/*
 * Reads SMS data through content-provider queries and delivers each result to a Handler as an
 * ArrayList of SMSBean, in a Message whose what is the caller's result code. Each public method
 * creates its own list and date format and starts an asynchronous query. It adds one bean per row
 * in getQueryResult and sends the list from handleResult. queryAllSmsList builds one summary per
 * conversation and runs extra synchronous queries for each row. The other two methods list the
 * messages of one conversation, chosen by thread id or by exact address, oldest first.
 */
package com.zendetro.engine;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.zendetro.domain.SMSBean;
import com.zendetro.internal.QueryInterface;
import com.zendetro.utils.Constant;
import com.zendetro.utils.MyAsyncQueryHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmsProvider {
	private static final String TAG = SmsProvider.class.getSimpleName();

	/**
	 * 获取所有会话
	 */
	public static void queryAllSmsList(final Context context , final Handler handler , final int resultCode){
		final ArrayList<SMSBean> list = new ArrayList<SMSBean>();
		final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		MyAsyncQueryHandler<SMSBean> asyncQuery = new MyAsyncQueryHandler<SMSBean>(context.getContentResolver(), new QueryInterface<SMSBean>() {
			
			@Override
			public void getQueryResult(Cursor cursor) {
				SMSBean sms = new SMSBean();
				// Conversation rows give only thread id, message count and snippet; address, date
				// and read state come from the sub-query below.
				int id = cursor.getInt(cursor.getColumnIndex("thread_id"));
				int message_count = cursor.getInt(cursor.getColumnIndex("msg_count"));
				String content = cursor.getString(cursor.getColumnIndex("snippet"));
				// Runs synchronously on whatever thread calls getQueryResult, one extra query per
				// conversation; with no sort order, the row used is whichever the provider returns
				// first for the thread.
				Cursor subCursor = context.getContentResolver().query(Constant.SMS_URI, Constant.SMS_PORJECTION, "thread_id =" + id, null, null);
				// When the thread has no SMS rows, address, date, read flag and name stay unset on
				// the bean, yet it is still added to the list.
				if(subCursor.moveToFirst()){
					String address = subCursor.getString(subCursor.getColumnIndex(Sms.ADDRESS));
					String date = sdf.format(new Date(subCursor.getLong(subCursor.getColumnIndex(Sms.DATE))));
					int read = subCursor.getInt(subCursor.getColumnIndex(Sms.READ));
					sms.setAddress(address);
					sms.setDate(date);
					sms.setRead(read);
					// Looks the address up in the phone filter to find a contact; column 0 of
					// PHONE_PORJECTION is taken as the display name, and the raw address is kept
					// when there is no match or the name is empty.
					Uri person_uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, address); 
					Cursor nameCursor = context.getContentResolver().query(person_uri, Constant.PHONE_PORJECTION, null, null, null);
					String name = address;
					if(nameCursor.moveToFirst()){
						if(!TextUtils.isEmpty(nameCursor.getString(0)))
							name = nameCursor.getString(0);
					}
					sms.setName(name);
					nameCursor.close();
				}
				sms.setThreadId(id);
				sms.setContent(content);
				sms.setCount(message_count);
				list.add(sms);
				subCursor.close();
			}

			@Override
			public void handleResult() {
				Message msg = Message.obtain();
				msg.what = resultCode;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
		asyncQuery.startQuery(0, null, Constant.CONVERSATIONS, Constant.CONVERSATIONS_PORJECTION, null, null, "date desc");
		
	}
	
	/**
	 * 根据thread id查询短信内容
	 */
	public static void  querySmsByThreadId(final Context context , final Handler handler , final int resultCode,final int threadId) {
		final ArrayList<SMSBean> list = new ArrayList<SMSBean>();
		final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		MyAsyncQueryHandler<SMSBean> asyncQuery = new MyAsyncQueryHandler<SMSBean>(context.getContentResolver(), new QueryInterface<SMSBean>() {
			
			@Override
			public void getQueryResult(Cursor cursor) {
				SMSBean sms = new SMSBean();
				// Only date, body and type are set; address, name and thread id stay unset on
				// these beans.
				String date = sdf.format(new Date(cursor.getLong(cursor.getColumnIndex(Sms.DATE))));
				String body = cursor.getString(cursor.getColumnIndex(Sms.BODY));
				int type = cursor.getInt(cursor.getColumnIndex(Sms.TYPE));
				sms.setDate(date);
				sms.setContent(body);
				sms.setType(type);
				
				list.add(sms);
			}

			@Override
			public void handleResult() {
				Message msg = Message.obtain();
				msg.what = resultCode;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
		asyncQuery.startQuery(0, null, Constant.SMS_URI, Constant.SMS_LIST_PORJECTION, Sms.THREAD_ID + " = " + threadId, null, Sms.DATE + " asc");
	}
	
	public static void querySmsByAddress(final Context context , final Handler handler , final int resultCode,final String address) {
		final ArrayList<SMSBean> list = new ArrayList<SMSBean>();
		final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		MyAsyncQueryHandler<SMSBean> asyncQuery = new MyAsyncQueryHandler<SMSBean>(context.getContentResolver(), new QueryInterface<SMSBean>() {
			
			@Override
			public void getQueryResult(Cursor cursor) {
				SMSBean sms = new SMSBean();
				String date = sdf.format(new Date(cursor.getLong(cursor.getColumnIndex(Sms.DATE))));
				String body = cursor.getString(cursor.getColumnIndex(Sms.BODY));
				int type = cursor.getInt(cursor.getColumnIndex(Sms.TYPE));
				sms.setDate(date);
				sms.setContent(body);
				sms.setType(type);
				
				list.add(sms);
			}

			@Override
			public void handleResult() {
				Message msg = Message.obtain();
				msg.what = resultCode;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
		// The address is bound as a parameter and must match the stored text exactly;
		// String.valueOf turns a null address into the text "null".
		asyncQuery.startQuery(0, null, Constant.SMS_URI, new String[]{Sms.DATE,Sms.BODY,Sms.TYPE}, Sms.ADDRESS + " = ?", new String[]{String.valueOf(address)}, Sms.DATE + " asc");
	}
	
}
