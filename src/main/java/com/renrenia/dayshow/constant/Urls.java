/*
 * Endpoint strings for the server: a base URL read from a system property, two full URLs built
 * from it, and relative action paths with no leading slash.
 */
package com.renrenia.dayshow.constant;

public class Urls {

	/**
	 * Read once when the class initialises, falling back to the built-in address; setting
	 * dayshow.baseUrl afterwards changes neither this nor PREVIEW or UP_LOAD_AVATER.
	 */
	public static final String BASE_URL = System.getProperty("dayshow.baseUrl", "http://203.0.113.10:8080/dayshow/api/");
	/**
	 * Ends with the query key, so callers append the id directly; an id of 42 gives BASE_URL
	 * followed by share/preview?shareId=42. The relative paths below contain slashes, which
	 * survive unescaped only through a path parameter declared with encode=false, as in
	 * APIService.
	 */
	public static final String PREVIEW = BASE_URL + "share/preview?shareId=";
	
	//上传头像
	public static final String UP_LOAD_AVATER = BASE_URL + "user/uploadAvater";
	
	/**
	 * 获取验证码
	 **/
	public static final String SEND_CODE = "common/sendCode";
	
	/**
	 * 登录
	 */
	public static final String LOGIN = "common/login";
	
	
	/**
	 * 退出
	 */
	public static final String SIGN_OUT = "common/logout";
	
	/**
	 * 注册
	 */
	public static final String REGISTER = "common/register";
	
	/**
	 * 动态密码登陆
	 */
	public static final String DYNAMIC_PASS_LOGIN = "common/dynamicLogin";
	
	/**
	 * /user/modifyUserInfo 编辑个人资料
	 */
	public static final String MODIFY_INFO = "user/modifyUserInfo";
	
	/**帮助*/
	public static final String HELPER = "help/helper";
	
	/**添加测试记录*/
	public static final String ADD_MEASURE = "measure/save";
	/**测试记录列表*/
	public static final String MEASURE_LIST = "measure/list";
	
	
	/**
	 * 分享
	 */
	public static final String SHARE_LIST = "share/list";
	
	/**修改用户密码*/
	public static final String UPDATE_PASS = "user/modifyPassword";
	
	/**发送报告*/
	public static final String REPORT = "report/save";
	
	/**绑定*/
	public static final String BIND = "common/bind";
	
	/**解除绑定*/
	public static final String UNBIND = "common/unbind";
	
	/**绑定状态*/
	public static final String BIND_STATUS = "common/bindStatus";
	
	/**检测记录详情*/
	public static final String MEASURE_DETAIL = "measure/detail";
	
	/**测试记录 建议*/
	public static final String ADVICE_MEASURE = "measure/advice";
	
}
