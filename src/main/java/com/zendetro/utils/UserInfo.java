/*
 * Keeps the signed-in user's profile and a few feature flags in mutable static fields, one
 * process-wide copy that any code reads or overwrites directly with no synchronization.
 */
package com.zendetro.utils;

/**
 * 用户信息类
 */
public class UserInfo {

	/**
	 * userId, username, password and parentId start null while company, phone and phone2 start
	 * empty, so readers must handle null for the former.
	 */
	public static String userId;
	public static String username;
	public static String company = "";
	public static String phone = "";
	public static String avatar = "-1";
	/** 客户中记录当前登录用户的用户名和密码 **/
	public static String password;
	/** 上传位置信息的标志 **/
	public static boolean UPLOAD_LOCATION = true;
	
	public static boolean CLIENT_FUNCTION_NOTICE = true;

	/** 个人 **/
	public static String PRIVATECLIENTROOT = "";

	/** 公共 **/
	public static String PUBLICCLIENTROOT = "";

	public static String parentId;

	/** 出生日期(yyyy-MM-dd) **/
	public static String birthday;

	/** 状态(1:在职,0:离职,-1:隐藏) **/
	public static String status;

	/** 年龄 **/
	public static int age;

	/** 性别（1：男，0:女） **/
	public static int sex;

	/** 血型（1:A型，2:B型，3:AB型，4：O型，5:Rh型） **/
	public static int bloodtype;

	/** Email **/
	public static String email;
	/** QQ **/
	public static String qq;
	/** 移动电话 **/
	public static String mobile;

	/** 第二电话（UC使用） **/
	public static String phone2 = "";
}
