package com.zendetro.utils;

/**
 * 消息命令
 *
 */
public interface File_Command {

	/**
	 * 文件注册
	 */
	public static final int FILE_REGISTRATION = 1;
	
	/**
	 * 文件注销
	 */
	public static final int File_UNREGISTRATION = 2;
	
	/**
	 * 文件上传申请
	 */
	public static final int FILE_REQUEST_UPLOAD = 0x00000010;
	
	/**
	 *  文件上传申请应答
	 */
	public static final int FILE_REQUEST_UPLOAD_RESP = 0X80000010;
	
	/**
	 * 文件下载申请
	 */
	public static final int File_DOWNLOAD_REQ = 0x00000011;
	
	/**
	 *  文件下载申请应答
	 */
	public static final int File_DOWNLOAD_RESP = 0X80000011;
	/**
	 * 文件下载基本信息请求
	 */
	public static final int File_DOWNLOAD_BASIC = 0x00000012;

	/**
	 *  文件下载基本信息请求应答
	 */
	public static final int File_DOWNLOAD_BASIC_RESP = 0X80000012;
	/**
	 * 文件上传基本信息请求
	 */
	public static final int FILE_UPLOAD_BASIC = 0x00000013;
}
