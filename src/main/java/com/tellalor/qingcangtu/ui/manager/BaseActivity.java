/*
 * Base activity that sets up shared state in onCreate (a new DataSources in the static ds, the
 * static TAG, prefs and a BrightnessSettings) and registers two receivers that onDestroy
 * unregisters. The ACTION_EXIT receiver restores brightness and finishes the activity, so one
 * broadcast closes every instance that has been created and not yet destroyed. The
 * close-system-dialogs receiver restores brightness for any dismissal that carries a reason and
 * sets homePressed. The next onResume then re-reads the night-mode preference into
 * JPAPP.isOpenNight and applies it again. onPause and onResume also report to JPUmeng and keep
 * JPAPP.isForeground current.
 */
package com.tellalor.qingcangtu.ui.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.ui.JPAPP;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.ui.fragment.TitleBar;
import com.tellalor.qingcangtu.util.BrightnessSettings;
import com.tellalor.qingcangtu.util.JPApiPrefs;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUmeng;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BaseActivity extends FinalActivity implements View.OnClickListener {
    protected JPApiPrefs prefs;
    /**
     * Static, so each onCreate replaces it; all instances share the object made by the most
     * recently created activity.
     */
    public static DataSources ds;
    /**
     * Filled lazily by getTitleBar from the fragment with id R.id.title.
     */
    @ViewInject(id = 0, click = "onClick")
    private TitleBar titleBar;
    /**
     * Static and overwritten in every onCreate, so it holds the class name of the most recently
     * created activity, not necessarily this one.
     */
    public static String TAG;
    public static final String ACTION_EXIT = "com.tellalor.qingcangtu.ui.intent.EXIT";
    private Context mContext;
    /**
     * Calls recoverBrightnessSetting before finish, so the brightness this activity changed is
     * restored as it closes.
     */
    protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            brightness.recoverBrightnessSetting();
            finish();
            JPLog.print("finish=" + mContext);
        }
    };

    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Computed once for each instance at construction, from the external storage path.
     */
    public final String URI_SDCARD_ROOTPATH = "file://"
            + Environment.getExternalStorageDirectory().getPath();
    public final String UriAsset = "assets://";
    public final String UriSDcard = URI_SDCARD_ROOTPATH + "qingcangtu"
            + File.separator;
    private BrightnessSettings brightness;

    protected void setGuideResId(int guideResId) {
        this.guideResourceId = guideResId;
    }

    private int guideResourceId = 0;

    /**
     * Caches the fragment only once it is found; while the layout has no R.id.title fragment, the
     * field stays null and the lookup repeats on each call.
     */
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = (TitleBar) getSupportFragmentManager().findFragmentById(
                    R.id.title);
        }
        return titleBar;
    }

    public void onClick(View v) {

    }

    /**
     * Set by the receiver when system dialogs close for a reason; onResume consumes it once and
     * resets it.
     */
    private boolean homePressed = false;
    private HomeKeyEventBroadCastReceiver receiver = new HomeKeyEventBroadCastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        TAG = this.getClass().getSimpleName();
        ds = new DataSources();
        prefs = JPApiPrefs.getInstance(this);
        // Each registration here is paired with an unregisterReceiver in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter(ACTION_EXIT));
        brightness = new BrightnessSettings(this);
        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, filter);
    }

    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";// home key
        static final String SYSTEM_RECENT_APPS = "recentapps";// long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Both branches, and any other non-null reason, fall through to restoring
                // brightness; an intent without a reason changes nothing.
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // 表示按了home键,程序到了后台
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // 表示长按home键,显示最近使用的程序列表
                    }
                    brightness.recoverBrightnessSetting();
                    homePressed = true;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPUmeng.onPause(this);
        JPAPP.isForeground = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPUmeng.onResume(this);
        JPAPP.isForeground = true;
        // Night mode is applied again only after a return from home or recents, because the
        // receiver restored brightness when the user left.
        if (homePressed) {
            homePressed = false;
            JPAPP.isOpenNight = prefs.isNightMode();
            System.out.println("JPAPP.isOpenNight" + JPAPP.isOpenNight);
            brightness.setNightMode(JPAPP.isOpenNight);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected boolean pauseOnFling = true;
    protected boolean pauseOnScroll = true;
}
