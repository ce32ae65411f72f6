/*
 * Records whether an outgoing SMS was sent, using the result code of the sent-status broadcast.
 * RESULT_OK writes state "0" and every other code writes "1", in the client or colleague SMS table
 * chosen by the isClient extra.
 */
package com.zendetro.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.zendetro.db.dao.ClientSMSDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.db.dao.StructureSMSDao;
import com.zendetro.utils.Logger;

public class SMSReceiptReceiver extends BroadcastReceiver {

	private static final String TAG = "SMSReceiptReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		StructureDao structureDao = new StructureDao(context);
		StructureSMSDao structureSMSDao = new StructureSMSDao(context);
		ClientSMSDao clientSMSDao = new ClientSMSDao(context);

		// The "date" extra serves as the message id and is handed with the address to updateState.
		String id = intent.getStringExtra("date");
		String to = intent.getStringExtra("address");
		boolean isClient = intent.getBooleanExtra("isClient", false);

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Logger.e(TAG, "RESULT_OK:" + isClient);
			if (isClient) {
				clientSMSDao.updateState(to, id, "0");
			} else {
				structureSMSDao.updateState(to, id, "0");
			}
			break;
		// These named failures share the default branch, so they need no handling of their own.
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		case SmsManager.RESULT_ERROR_RADIO_OFF:
		case SmsManager.RESULT_ERROR_NULL_PDU:
		default:
			if (isClient) {
				clientSMSDao.updateState(to, id, "1");
			} else {
				structureSMSDao.updateState(to, id, "1");
			}
			break;
		}
	}
}
