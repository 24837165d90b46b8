/*
 * Splash screen that works out whether this is the first launch of the local calendar day, and if
 * so clears notifications by today's midnight. It then records the system brightness settings and
 * applies the saved night mode. After a delay of 1250 ms on a background thread, toWelcome opens
 * the guide when the stored version code is older than the installed one, and the main screen
 * otherwise.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.util.BrightnessSettings;
import com.tellalor.qingcangtu.util.JPApiPrefs;
import com.tellalor.qingcangtu.util.JPUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class JPWelcomeActivity extends Activity{
	private JPApiPrefs prefs;
	private int preAppCode=0;
	private long starttime;
	public static void startWelcomeAct(Context context){
		Intent intent=new Intent(context,JPWelcomeActivity.class);
		// NEW_TASK lets a non-Activity context start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void onStart() {
		super.onStart();
		
		
	}
	
	public void onResume() {
		super.onResume();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jp_welcome);

		prefs=JPApiPrefs.getInstance(this);
		starttime=prefs.getStartTime();
		// Days are counted in the local time zone
		long stime=(starttime+TimeZone.getDefault().getOffset(starttime))/1000/3600/24;
		long now=System.currentTimeMillis();
		long ctime=(now+TimeZone.getDefault().getOffset(now))/1000/3600/24;
		if(ctime>stime){
			JPAPP.sIsFirstToday=true;
		}else{
			JPAPP.sIsFirstToday=false;
		}
		// Saved only after the comparison, so the next launch on the same day compares against
		// this one.
		prefs.setStartTime(System.currentTimeMillis());
		preAppCode=prefs.getPreVerCode();
		JPDBManager dbManager=new JPDBManager(JPWelcomeActivity.this);
		if(JPAPP.sIsFirstToday){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// Passes today's local midnight in seconds.
			dbManager.deleteNotiByTime(calendar.getTimeInMillis()/1000);
		}
		// System brightness values are read and stored before setNightMode is applied.
		prefs.setSysBrightnessMode(new BrightnessSettings(this).getBrightnessMode());
		prefs.setSysScreenBrightness(new BrightnessSettings(this).getSysScreenBrightness());	
		JPAPP.isOpenNight = prefs.isNightMode();
		new BrightnessSettings(this).setNightMode(JPAPP.isOpenNight);
		new Thread(){
			public void run() {
				super.run();
				try {
					sleep(1250);
					// Runs on the background thread after the sleep; an interrupt skips toWelcome,
					// and the splash stays open.
					toWelcome();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}		
	
	
	private void toWelcome(){
		// After a version upgrade, prefs are reset and the new code is stored. The guide is opened
		// with isGuide true so its exit swipe works.
		if(preAppCode<JPUtils.getVerCode(this)){
			prefs.resetData();
			prefs.setVerCode(JPUtils.getVerCode(this));
			prefs.setFirstStartTime(System.currentTimeMillis());
			JPWelGuideActivity.startWelGuideAct(this, true);
		}else{
			MainTabActivity.startMainTabAct(this);
		}
		finish();
	}
}
