package com.zendetro.utils;

/**
 * 管理所有路径的类
 */
public class URLManager {

	/** 获取客户端授权码 **/
	public static final String CHECK_CLIENT_ENABLE = "/ptm-manage/management/security/checkClient/check_enable";

	/** mobile 加密路径 ***/
	public static final String ENCODE_URL = "/ptm-manage/login/cellPhoneLogin";

	/** [用户]登录路径 **/
	public static final String LOGIN_URL = "/ptm-manage/management/security/user/phoneClientLogin?";

	/** 检查更新的路径 */
	public static final String CHECK_VERSION = "/ptm-manage/management/version_manage/checkApkVersion";

	/** 获取组织结构 **/
	public static final String GET_STRUCTURE = "/ptm-manage/management/security/organization/phoneClientOrg?";

	/** 获取个人配置信息<Sip配置，录音路径，录音资源下载地址> **/
	public static final String GET_SIPCONFIG = "/ptm-manage/management/security/user/findPhoneNum?";

	/** 获取详细的联系人信息 **/
	public static final String GET_STRUCTURE_INFO = "/ptm-manage/management/security/user/getOneForClient?";

	/** 获取一个人的机构信息 **/
	public static final String GET_STRUCTS = "/ptm-manage/management/security/organization/findDeptDetails?";

	/** 注册时 客户端下载地址 */
	public static final String DOWNLOAD_APP = "/ptm-manage/management/version_manage/phoneDownload";

	/** 获取短信列表的路径 **/
	public static final String GET_SMS_LIST = "/ptm-manage/management/emp_personal/sms_client?";

	/** 插入或动态刪除sip. **/
	public static final String FIND_PHONE = "/ptm-manage/management/security/user/findPhoneNum?";

	/** 获取最近拨打的联系人信息列表 **/
	public static final String GET_CALLLOG_LIST = "/ptm-manage/management/emp_personal/download_for_client?";

	/** 获取联系人详细信息路径 **/
	public static final String GET_CLIENT_INFO = "/ptm-manage/management/personalcontact/getContact?";

	/** 获取个人通信录联系人组 **/
	public static final String GET_CLIENT_GROUP = "/ptm-manage/management/personalgroup/getContactGroup?";

	/** 获取替代备注 */
	public static final String GET_CLIENT_CHEAT = "/ptm-manage/ptmcall/contact/appGetContactNote?";

	/** 删除通信录路径 **/
	public static final String DEL_CLIENT = "/ptm-manage/ptmcall/contact/deleteContact?";

	/** 按组获取客户端-通信录路径 **/
	public static final String GET_CLIENT = "/ptm-manage/ptmcall/contact/cosntactAndGroupForPhone?";

	/** 获取时间戳 **/
	public static final String GET_TIME_STAMP = "/ptm-manage/ptmcall/contact/cosntactTimeStamp?";

	/** 保存联系人到服务器 **/
	public static final String SAVE_CLIENT = "/ptm-manage/ptmcall/contact/saveContact?";

	/** 编辑联系人到服务器 **/
	public static final String EDIT_CLIENT = "/ptm-manage/ptmcall/contact/editContact?";

	/** 判断联系人是否重复 **/
	public static final String CHECK_CLIENT = "/ptm-manage/management/security/checkClient/check_client?";

	/** 推送经纬度时间 的路径 **/
	public static final String PUSH_LOCATION = "/ptm-manage/management/employee_loc/postLoc";

	/** 上传分组 **/
	public static final String SAVE_GROUP = "/ptm-manage/ptmcall/group/saveGroupDetial?";

	/** 编辑保存分组 **/
	public static final String UPDATE_GROUP = "/ptm-manage/ptmcall/group/editGroupDetial?";

	/** 删除分组 **/
	public static final String DELETE_GROUP = "/ptm-manage/ptmcall/group/deleteGroupDetial?";

	/** 推送上传头像的路径 **/
	public static final String LOAD_IMAGE_AVATAR = "/otm/avator/";

	/** 定时推送经纬度时间 **/
	public static final String PUSH_LOCATION_TIMING = "/ptm-manage/management/employee_loc/postLocToDb";

	/** 批量上传位置信息 **/
	public static final String BATCH_UPLOAD = "/ptm-manage/management/employee_loc/batchpostLocToDb";

	/** 获取录音文件 **/
	public static final String DOWNLOAD_RECORD = "/ptm-manage/ptmcall/ptmCdr/downloadRecord/";

	/** 删除位置信息 **/
	public static final String DELETE_URL = "/ptm-manage/management/employee_loc/deleteMe";

	/** 查询企业系统通知 分页 **/
	public static final String QUERY_NOTICES = "/ptm-manage/management/notice/find_notice_list_client?";

	/** 查询服务器通话记录 **/
	public static final String SEARCH_ON_SERVER = "/ptm-manage/management/emp_personal/searchCdr_for_client?";

	/** 绑定客户端 **/
	public static final String BIND_CLIENT = "/ptm-manage/management/security/checkClient/client_bind?";

	/** 查找服务器短信记录 **/
	public static final String SEARCH_SMS_ON_SERVER = "/ptm-manage/ptmcall/ptmMsg/queryMsg?";

	/** 从服务器获取短信 **/
	public static final String GET_SMS_ON_SERVER = "/ptm-manage/ptmcall/ptmMsg/pullMsg?";

	/** 查找服务器IM消息记录 **/
	public static final String IM_MSG_SEARCH_ON_SERVER = "/ptm-manage/management/msg/queryImsg?";

	/** 从服务器获取IM消息 **/
	public static final String IM_MSG_LOAD_ON_SERVER = "/ptm-manage/management/msg/pullImsg?";

	/** 获取手机可用区号列表 */
	public static final String GETALLPHONE = "/ptm-manage/management/ablephone/getAllPhone";

	/** 获取手机验证码路径 */
	public static final String GetAuthCode = "/ptm-manage/management/validatecode/sendValidateCodeByUserid?";

	/** 验证验证码 **/
	public static final String YANZHENFAuthCode = "/ptm-manage/management/validatecode/checkValidateCodeByUserid?";

}
