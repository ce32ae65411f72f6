/*
 * On any broadcast it receives, reads auto_start from the "app" section of .linphonerc in the
 * files directory and starts LinphoneService only if it is true.
 */
package com.zendetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.linphone.core.LinphoneCoreFactory;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String path = context.getFilesDir().getAbsolutePath()+"/.linphonerc";
		// A missing key defaults to false, so the service is not started.
		boolean autoStart = LinphoneCoreFactory.instance().createLpConfig(path).getBool("app", "auto_start", false);
		if (autoStart) {
			Intent lLinphoneServiceIntent = new Intent(Intent.ACTION_MAIN);
			lLinphoneServiceIntent.setClass(context, LinphoneService.class);
			context.startService(lLinphoneServiceIntent);
		}

	}

}
