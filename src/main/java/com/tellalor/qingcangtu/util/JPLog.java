/*
 * Gates logging: each method passes its message to android.util.Log or System.out only while the
 * static isLogable flag is true.
 */
package com.tellalor.qingcangtu.util;

import android.util.Log;

public class JPLog {
	/**
	 * Public and non-final, so any caller can switch logging on at runtime; it is false by
	 * default.
	 */
	public static boolean isLogable = false;	//控制是否输出log
	public static String TAG = "JPLog";

	public static void d(String tag, String msg){
		if(isLogable){
			Log.d(tag, msg);
		}
	}
	
	public static void e(String tag, String msg){
		if(isLogable){
			Log.e(tag, msg);
		}
	}
	
	public static void i(String tag, String msg){
		if(isLogable){
			Log.i(tag, msg);
		}
	}
	
	public static void w(String tag, String msg){
		if(isLogable){
			Log.w(tag, msg);
		}
	}
	
	//也执行输出
	public static void print(Object o){
		if(isLogable){
			System.out.println(o);
		}
	}
}
