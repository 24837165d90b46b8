/*
 * Sends custom analytics events and session lifecycle calls to Umeng's MobclickAgent.
 * setUmengEvent maps a fragment tag to an event name and reports it through onEvent, which chooses
 * the labelled or the unlabelled MobclickAgent call. onResume and onPause forward straight to
 * MobclickAgent.
 */
package com.tellalor.qingcangtu.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

//用于方便做umeng自定义事件统计；

public class JPUmeng {

	/**
	 * An unknown or null tag sends nothing; equals is called on the literal, so a null tag does
	 * not throw.
	 */
	public static void setUmengEvent(Context context, String fragTag) {
		if("Zhekou".equals(fragTag)){
			onEvent(context, "Zhekou");
		}else if("Hot".equals(fragTag)){
			onEvent(context, "Hot");
		}else if("Jiu".equals(fragTag)){
			onEvent(context, "Jiu");
		}else if("Tomorrow".equals(fragTag)){
			onEvent(context, "Tomorrow");
		}else if("Me".equals(fragTag)){
			onEvent(context, "Me");
		}else if("all".equals(fragTag)){
			onEvent(context, "all");
		}else if("9".equals(fragTag)){
			// Two tags are renamed rather than passed through: "9" becomes "Jiu9" and "19" becomes
			// "ShiJiu".
			onEvent(context, "Jiu9");
		}else if("19".equals(fragTag)){
			onEvent(context, "ShiJiu");
		}else if("fushi".equals(fragTag)){
			onEvent(context, "fushi");
		}else if("shishang".equals(fragTag)){
			onEvent(context, "shishang");
		}else if("xiebao".equals(fragTag)){
			onEvent(context, "xiebao");
		}else if("meishi".equals(fragTag)){
			onEvent(context, "meishi");
		}else if("jujia".equals(fragTag)){
			onEvent(context, "jujia");
		}else if("muying".equals(fragTag)){
			onEvent(context, "muying");
		}else if("qita".equals(fragTag)){
			onEvent(context, "qita");
		}
		
	}

	public static void onEvent(Context context, String event) {
		onEvent(context, event, null);
	}
	
	public static void onEvent(Context context, String event, String label){
		// A null label selects the two-argument call, so the two-parameter onEvent always sends an
		// unlabelled event.
		if(label != null){
			MobclickAgent.onEvent(context, event, label);
		}else{
			MobclickAgent.onEvent(context, event);
		}
	}
	
	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}
	
	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
	
}
