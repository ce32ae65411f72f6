/*
 * Hashes text as its UTF-8 bytes with MD5 and returns the digest as hex; the password digest is
 * the same hash.
 */
package com.zendetro.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5CriUtil {

	/**
	 * 32位小写十六进制的MD5（UTF-8）
	 */
	public static String md5(String str) {
		try {
			return CommonUtils.bytesToHexString(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Neither exception can occur on a standard Java platform, which must support both MD5
			// and UTF-8.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 密码摘要：登录包里的32字节、接口里的md5Pwd/pwd
	 */
	public static String generatePassword(String password) {
		return md5(password);
	}
}
