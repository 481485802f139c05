/*
 * Defines a cookie tag and server error codes, and collects in reconnectionStateList the codes
 * after which the user must log in again. The list is filled once by the static initializer when
 * the class first loads, so callers can test a code with contains(code), which autoboxes the int
 * and compares by value; remove(int) would instead remove by position.
 */
package com.ng.mp.laoa.define;

import java.util.ArrayList;

public class ServerConfig {
	
	public static final String COOKIE_USER_TAG = "cookie_user_tag";
	
	public static final int ERROR_TIME_OUT = -2001;
	
	public static final int ERROR_REREQUEST= -9998;
	
	/** 二维码错误*/
	public static final int ERROR_QRCODE=-2018;
	
	/** 登录二维码失效，请刷新重试*/
	public static final int ERROR_LOGIN_QRCODE = -1036;
	
	public static final int ERROR_QRCODE_NOT_COMFRIM = -1038;

	/*N48系统级错误代码*/
	/** 短信验证码错误说明*/
	public static final int ERROR_SMS_CODE=-2015;
	/** 登录短信验证码错误说明 */
	public static final int ERROR_LOGIN_SMS_CODE=-1000;
	/** 图片验证码错误说明 */
	public static final int ERROR_LOGIN_IMAGE_CODE = -1002;
	public static final int ERROR_LOGIN_IMAGE_CODE2 = -1006;
	/** 注册图片错误说明 */
	public static final int ERROR_IMAGE_CODE = -2016;
	
	/** 操作过期*/
	public static final int ERROR_RELOGIN_EXPIRED= -10004;
	/** 非法操作*/
	public static final int ERROR_RELOGIN_ILLEGAL_OPERATION = -10001;
	/** 操作超时*/
	public static final int ERROR_RELOGIN_TIME_OUT = -10000;
	/** 二维码操作错误*/
	public static final int ERROR_RELOGIN_QRCODE = -10002;
	/** 短信验证码操作错误*/
	public static final int ERROR_RELOGIN_SMS_CODE = -10003;
	/** 图片验证码操作错误 */
	public static final int ERROR_RELOGIN_IMAGE_CODE = -10005;
	
	/** 需要重新登陆异常错误集合*/
	public static  ArrayList<Integer> reconnectionStateList= new ArrayList<Integer>();
	
	
	
	static{
		//添加需要重新登陆的异常错误
		reconnectionStateList.add(ServerConfig.ERROR_RELOGIN_TIME_OUT);
		// Together with the line above, these add all six ERROR_RELOGIN codes, -10000 to -10005;
		// other codes such as ERROR_TIME_OUT are not members.
		reconnectionStateList.add(ServerConfig.ERROR_RELOGIN_ILLEGAL_OPERATION);
		reconnectionStateList.add(ServerConfig.ERROR_RELOGIN_QRCODE);
		reconnectionStateList.add(ServerConfig.ERROR_RELOGIN_SMS_CODE);
		reconnectionStateList.add(ServerConfig.ERROR_RELOGIN_EXPIRED);
		reconnectionStateList.add(ServerConfig.ERROR_RELOGIN_IMAGE_CODE);
	}
	
	
	
	
}
