/*
 * Computes the MD5 digest of a file's contents by streaming the file in fixed-size chunks, and
 * returns the digest as hex text.
 */
package com.zendetro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileOpreateUtils {

	/**
	 * 文件内容的32位小写十六进制MD5
	 */
	public static String getFileMD5(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				// Only len bytes are hashed, because the last read may fill just part of the
				// buffer.
				digest.update(buffer, 0, len);
			}
		} finally {
			// Closing in finally releases the file even when a read throws.
			in.close();
		}
		return CommonUtils.bytesToHexString(digest.digest());
	}
}
