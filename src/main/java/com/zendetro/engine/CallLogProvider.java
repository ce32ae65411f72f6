/*
 * Loads the device call log asynchronously and hands it to a Handler as a list of CallLogBean.
 * queryCallLog builds a fresh list and starts a query ordered newest first. It fills the list row
 * by row in getQueryResult, then in handleResult posts it as one Message whose what is the
 * caller's result code.
 */
package com.zendetro.engine;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;

import com.zendetro.db.dao.ContactDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.internal.QueryInterface;
import com.zendetro.utils.Constant;
import com.zendetro.utils.MyAsyncQueryHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallLogProvider<T> {
	private static final String TAG = CallLogProvider.class.getSimpleName();
	private static ContactDao dao;
	
	public static void queryCallLog(final Context context , final Handler handler , final int resultCode) {
		// Formats as month-day plus 24-hour time with no year, and is shared by every row of this
		// query.
		final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		final ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();
		MyAsyncQueryHandler<CallLogBean> asyncQuery = new MyAsyncQueryHandler<CallLogBean>(context.getContentResolver(), new QueryInterface<CallLogBean>() {
			
			@Override
			public void getQueryResult(Cursor cursor) {
				// Reads only the cursor's current row; moving the cursor is left to the query
				// handler.
				int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
				int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
				String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				Date date = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
				// 没有联系人名字时用号码代替
				if(TextUtils.isEmpty(name)){
					name = phoneNumber;
				}
				CallLogBean calllog = new CallLogBean();
				calllog.setId(String.valueOf(id));
				calllog.setName(name);
				calllog.setPhoneNumber(phoneNumber);
				calllog.setType(type);
				calllog.setDate(sdf.format(date));
				list.add(calllog);
			}

			@Override
			public void handleResult() {
				// msg.obj is the same list the rows were added to, not a copy.
				Message msg = Message.obtain();
				msg.what = resultCode;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
		asyncQuery.startQuery(0, null, Constant.CALLLOG_URI, Constant.CALLLOG_PROJECTION, null, null, "date DESC");
	}
}
