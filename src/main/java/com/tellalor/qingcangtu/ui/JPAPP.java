/*
 * Application subclass holding process-wide static state that screens read and write directly.
 * onCreate stores the singleton, the external files path and the image loader's default setup, and
 * registers a lifecycle callback that tracks every created, not yet destroyed activity. exit()
 * combines that list with a broadcast to close everything.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tellalor.qingcangtu.ui.manager.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the login state and settings every screen shares, and exit() for the whole app.
 */
public class JPAPP extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static JPAPP instance;

	public static boolean isLogin;
	public static String uid;
	public static String username;
	public static String token;
	public static String avatarUrl;
	public static String md5pass;
	/**
	 * Explicit defaults: this count starts as the text "0", push messages start on and the device
	 * strings start empty; the rest keep Java defaults.
	 */
	public static String jdCount = "0";
	public static int hasSign;
	public static int todayJuandou;

	public static boolean isPushMsg = true;
	public static boolean isOpenNight;
	public static boolean isJumpTb;
	public static boolean isForeground;
	public static boolean sIsFirstToday;

	public static int width;
	public static int height;

	public static String sImei = "";
	public static String sImsi = "";
	public static String sTtid = "";
	public static String sSid = "";
	public static String loadApkPath;

	/**
	 * Changed only by the lifecycle callbacks registered in onCreate.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static JPAPP getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		loadApkPath = getExternalFilesDir(null).getPath();
		// ImageLoader must be initialized before first use, which placing it in
		// Application.onCreate ensures for every screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Closes every open screen: BaseActivity screens on ACTION_EXIT, the others here.
	 */
	public void exit() {
		sendBroadcast(new Intent(BaseActivity.ACTION_EXIT));
		// Loops over a copy so removals by the lifecycle callback cannot disturb the iteration;
		// BaseActivity screens are skipped since the broadcast reaches them.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!(activity instanceof BaseActivity)) {
				activity.finish();
			}
		}
	}
}
