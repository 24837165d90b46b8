/*
 * Thin static wrappers around the JPush SDK that start, stop and resume push, and register this
 * device's alias, taken from JPAPP.uid, with tags that reflect the login state.
 */
package com.tellalor.qingcangtu.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.tellalor.qingcangtu.ui.JPAPP;

import java.util.HashSet;

public class JPushSetUtil {
	private static final boolean isDebug = false;

	public static void initJPush(Context context) {
		JPushInterface.init(context);
	}

	public static void setAliasAndTags(Context context, boolean u_login) {
		HashSet<String> tags = new HashSet<>();
		if (!JPushInterface.isPushStopped(context)) {// 推送未停止时才按登录状态打标签
			if (u_login) {
				tags.add("login");
			} else {
				tags.add("unlogin");
			}
		}
			try {
				//设置alias
				String alias = null;
				// parseInt throws on a non-numeric uid; this and any other exception skip the
				// registration without any report.
				alias = JPUtils.getUnid(Integer.parseInt(JPAPP.uid));
				JPLog.print("alias="+alias);
				JPushInterface.setAliasAndTags(context, alias, tags);
			} catch (Exception e) {
				return;
			}
	}

	public static void stopJPush(Context context) {
		JPushInterface.stopPush(context);
	}

	public static void resumeJPush(Context context) {
		JPushInterface.resumePush(context);
	}
}
