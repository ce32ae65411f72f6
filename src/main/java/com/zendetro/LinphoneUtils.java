/*
 * Static key handlers for call screens; each one returns false for keys it leaves to the caller.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * 通话界面的按键处理。
 */
public class LinphoneUtils {

	/** 音量键调整通话音量；返回true表示已处理 */
	public static boolean onKeyVolumeAdjust(int keyCode) {
		if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		// Without a manager the key falls through, so the system handles volume as usual.
		if (!LinphoneManager.isInstanciated()) {
			return false;
		}
		LinphoneManager.getInstance().adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1);
		return true;
	}

	/** 返回键回到桌面，界面和通话都保留；返回true表示已处理 */
	public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event) {
		// Only the first press is handled; repeats from holding the key return false.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
			return false;
		}
		activity.startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		return true;
	}
}
