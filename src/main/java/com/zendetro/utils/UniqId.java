/*
 * A single shared instance that renders a byte array as hex text through CommonUtils.
 */
package com.zendetro.utils;

/**
 * 文件UUID的字节与字符串互转（CommonUtil.HexString2Bytes的反向）
 */
public class UniqId {

	private static final UniqId INSTANCE = new UniqId();

	public static UniqId getInstance() {
		return INSTANCE;
	}

	/**
	 * 16字节的UUID转为32位小写十六进制串
	 */
	public String bytes2string(byte[] data) {
		return CommonUtils.bytesToHexString(data);
	}
}
