/*
 * Receives JPush broadcasts, logs each action with all of its extras, and then branches on the
 * action. Registration IDs, custom messages and received notifications are only logged, while an
 * opened notification goes to processCustomMessage. That method parses the notification's JSON
 * extra and opens its link in JPTbInfoActivity when one is present. It then starts MainTabActivity
 * with the update flag, or without it when the app is in the foreground.
 */
package com.tellalor.qingcangtu.ui.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tellalor.qingcangtu.ui.JPAPP;
import com.tellalor.qingcangtu.ui.JPTbInfoActivity;
import com.tellalor.qingcangtu.ui.MainTabActivity;
import com.tellalor.qingcangtu.util.JPLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		
 		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			JPLog.d(TAG, "接收Registration Id : " + regId);
			        
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			JPLog.d(TAG, "接收UnRegistration Id : " + regId);
        		
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			JPLog.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
    		
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			JPLog.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			JPLog.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
    		
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			JPLog.d(TAG, "用户点击打开了通知");
			// The opened-notification action is the only one that leads to navigation.
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			JPLog.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        	
		} else {
			JPLog.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// EXTRA_NOTIFICATION_ID is read as an int and every other key as a String, so a value of
		// another type logs as null.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	// 处理通知附带的 extra：打开链接，在前台时刷新主界面
	private void processCustomMessage(Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA); 
		String update="";
		// Blank or missing extras become "", which JSONObject rejects, so the catch is reached and
		// nothing is started.
		if (null == extras || extras.trim().length() == 0)
			extras = "";
	 		
		try {
			JSONObject job = new JSONObject(extras);
			if (null != job && job.length() > 0) {
				// optString returns "" for absent keys, so a missing link opens nothing and a
				// missing update never equals "1".
				update = job.optString("update"); 
				String link = job.optString("link"); 	
				if(!link.equals("")){ 
					JPTbInfoActivity.startTbInfoAct(context,link,true);
				}
			} 
			// An update push opens the main screen on the version check; otherwise the main screen
			// is refreshed whenever the app is in the foreground, whether or not a link was opened.
			if ("1".equals(update)) {//主动更新
				// For example, {"update":"1"} starts the main tab with true even in the
				// background, while {"link":"x"} with the app in front opens x and then starts the
				// main tab with false.
				MainTabActivity.startMainTabAct(context, true);
			} else if(JPAPP.isForeground)//在前台，则直接加载
				MainTabActivity.startMainTabAct(context, false); 
		} catch (JSONException e) {
			// A malformed extra is only printed and leads to no navigation.
			e.printStackTrace();
		}
	}
}
