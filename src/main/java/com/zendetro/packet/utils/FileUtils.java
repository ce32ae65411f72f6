package com.zendetro.packet.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zendetro.utils.FileUtilsNew;

import java.io.File;

/**
 * The app's folders on the external storage, each ending in "/".
 */
public class FileUtils {
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/zendetro/";
	/** 图片缓存 (ImageLoader) */
	public static final String CACHE_PATH = ROOT_PATH + "cache/";
	/** 收发的文件 */
	public static final String FILES_PATH = ROOT_PATH + "files/";
	/** 收发的图片 */
	public static final String IMAGE_PATH = ROOT_PATH + "image/";
	/** 语音消息 */
	public static final String VOICE_PATH = ROOT_PATH + "voice/";
	/** 通话录音 */
	public static final String RECORD_PATH = ROOT_PATH + "record/";
	/** 拍照 */
	public static final String CAMERA_PATH = ROOT_PATH + "camera/";

	/**
	 * Creates the folders that do not exist yet.
	 */
	public static void initPath() {
		String[] paths = { CACHE_PATH, FILES_PATH, IMAGE_PATH, VOICE_PATH, RECORD_PATH, CAMERA_PATH };
		for (String path : paths) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	/**
	 * The last part of a path: "/a/b/c.jpg" gives "c.jpg".
	 */
	public static String getFileName(String filePath) {
		return FileUtilsNew.getFileName(filePath);
	}

	/**
	 * The extension with its dot: "c.jpg" gives ".jpg"; "" when there is none.
	 */
	public static String getFileExtension(String filePath) {
		return FileUtilsNew.getFileExtension(filePath);
	}

	/**
	 * Whether some installed app can handle the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
