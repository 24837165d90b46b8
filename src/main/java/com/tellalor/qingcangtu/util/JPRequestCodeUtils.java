/*
 * Request codes for startActivityForResult, in the 100s, and result codes for onActivityResult, in
 * the 200s.
 */
package com.tellalor.qingcangtu.util;

/**
 *类用于处理startActivityForResult()
 *以及onActivityResult()中请求代码的相应处理
 *请求标志以及响应结果等
 */

public class JPRequestCodeUtils {
	public static final int LOGIN_REQUEST = 110;	//登录请求
	public static final int THIRD_LOGIN_REQUEST = 115;	//第三方登录请求
	public static final int REGIST_REQUEST = 120;	//注册请求
	public static final int SETTING_REQUEST = 130;	//设置个人请求
	/**
	 * Each result code is its request code plus 100; for example, LOGIN_REQUEST 110 pairs with
	 * LOGIN_SUCCESS 210, and SETTING_REQUEST 130 pairs with USER_EXIT 230.
	 */
	public static final int LOGIN_SUCCESS = 210;	//登录成功
	public static final int REGIST_SUCCESS = 220;	//注册成功
	public static final int THIRD_LOGIN_SUCCESS = 215;	//第三方登录成功
	public static final int USER_EXIT = 230;		//从个人设置界面传回来的退出
}
