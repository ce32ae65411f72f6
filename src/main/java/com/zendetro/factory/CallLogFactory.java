/*
 * Turns a JSON response into a list of CallLogBean, one bean per entry of its "records" array.
 * Each bean gets its name, size, duration, date, number, record id, rank, owner id and call type
 * from the entry, and its sex and avatar hash from StructureDao lookups keyed by that owner id. An
 * entry is kept only if its data_src is 1 or 2, which also sets isMobile. A missing key or
 * malformed JSON throws JSONException out of the method.
 */
package com.zendetro.factory;

import android.content.Context;
import android.util.Log;

import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogFactory {
	private static String TAG = "CallLogFactory";

	public static List<CallLogBean> getCallLogList(String result,
			Context context) throws JSONException {
		StructureDao structureDao = new StructureDao(context);
		JSONObject obj = new JSONObject(result);
		JSONArray arr = obj.getJSONArray("records");
		int count = arr.length();
		List<CallLogBean> callLogList =  new ArrayList<CallLogBean>();
		CallLogBean call = null;
		if (count > 0) {
			JSONObject jsonObj;
			Logger.e(TAG, "请求通话记录返回条数" + count);
			for (int j = 0; j < count; j++) {
				jsonObj = arr.getJSONObject(j);
				call = new CallLogBean();
				String name = jsonObj.getString("name");
				// Only the first comma-separated name is used, and an empty value or the literal
				// text "null" becomes an empty string.
				String[] nameList = name.split(",");
				if (nameList[0] == null || nameList[0].equals("")
						|| nameList[0].equals("null")) {
					nameList[0] = "";
				}
				call.setName(nameList[0]);
				String recsize=jsonObj.getString("recsize");
				call.setRecsize(recsize);
				Log.i(TAG,"获取到的文件的 大小是：--》"+jsonObj.getString("recsize"));

				call.setBillsec(jsonObj.getInt("billsec"));
				String data = jsonObj.getString("calldate");
				 call.setDate(data);
				call.setPhoneNumber(jsonObj.getString("call_phone"));
				call.setMark(jsonObj.getString("id"));
				// Owner type 0 gives rank 1 with the id from call_user_id; any other type gives
				// rank 0 with the first comma-separated part of call_owner_id.
				if (jsonObj.getInt("call_owner_type") == 0) {
					call.setRank(1);
					call.setId("" + jsonObj.getInt("call_user_id"));
				} else {
					call.setRank(0);
					call.setId((jsonObj.getString("call_owner_id"))
							.split(",")[0]);
				}

				// "I" = incoming (answered or missed), "O" = outgoing
				if (jsonObj.getString("call_type").equals("I")) {
					if (jsonObj.getString("disposition")
							.equals("ANSWERED")) {
						call.setType(1);
					} else {
						// An incoming call with any disposition other than ANSWERED is stored as
						// type 3, and a call_type other than "I" or "O" leaves the type unset.
						call.setType(3);
					}
				} else if (jsonObj.getString("call_type").equals("O")) {
					call.setType(2);
				}
				// These lookups use the id set in the owner-type branch above, so they must run
				// after it.
				int sex = structureDao.findSexById(call.getId());

				String md5 = structureDao.findAvatarById(call.getId());
				call.setSex(sex);
				call.setMd5(md5);
				// data_src 1 gives isMobile 0 and data_src 2 gives isMobile 1; any other value
				// drops the record, even though its lookups already ran.
				if (jsonObj.getInt("data_src") == 1) {
					call.setIsMobile(0);
					callLogList.add(call);
				} else if (jsonObj.getInt("data_src") == 2) {
					call.setIsMobile(1);
					callLogList.add(call);
				}
			}
		}
		return callLogList;
	}
}
