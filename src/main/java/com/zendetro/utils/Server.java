/*
 * Holds server connection settings as static fields: two fixed upload port constants plus mutable
 * address, port and SIP account values.
 */
package com.zendetro.utils;

/**
 * 服务器路径
 */
public class Server {

	public static final int UPLOAD_PORT = 8222;
	public static final int UPLOAD_PORT_NEW = 8555; // APP上传私有数据域名
	public static String IP;
	public static int PORT;
	public static String HTTP;
	public static String SIPIP;
	public static String SIPADDTOU = "";
	public static String SIPPORT;
	public static String SIPACCOUNT;
	public static String SIPPSW;

}
