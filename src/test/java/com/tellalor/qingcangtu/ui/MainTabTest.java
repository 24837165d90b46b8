/*
 * Checks the tab host, MainTabActivity: which screen each tab starts, how selecting a tab
 * refreshes it, the back key's steps down to the exit dialog, tab bar hiding on vertical drags,
 * and push being stopped when the setting is off. The tab host and its tab activities are static
 * fields of MainTabActivity, read here only after startTabs has run.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;
import com.tellalor.qingcangtu.util.JPApiPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppRunner.class)
public class MainTabTest {

    private MainTabActivity startTabs() {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
    }

    /**
     * Reads the static manager only, so startTabs must have run first.
     */
    private static Activity tab(int index) {
        return MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[index]);
    }

    private static String rightTitle(Activity tab) {
        return ((TextView) tab.findViewById(R.id.jp_title_right_text)).getText().toString();
    }

    @Test
    public void tabsStartTheirScreensAndTellThemWhenSelected() {
        MainTabActivity main = startTabs();
        assertEquals(4, main.mTabWidget.getChildCount());
        assertTrue(tab(0) instanceof JPListActivity);
        assertEquals("签到", rightTitle(tab(0)));

        MainTabActivity.mTabHost.setCurrentTab(1);
        assertTrue(tab(1) instanceof JPListActivity);
        assertEquals("九块九", ((TextView) tab(1).findViewById(R.id.jp_title_text)).getText().toString());
        MainTabActivity.mTabHost.setCurrentTab(3);
        assertTrue(tab(3) instanceof JPUserActivity);

        // Changing the static login and sign flags and then reselecting tab 0 updates its title,
        // so selecting a tab makes it refresh.
        JPAPP.isLogin = true;
        JPAPP.hasSign = 1;
        MainTabActivity.mTabHost.setCurrentTab(0);
        assertEquals("已签", rightTitle(tab(0)));
    }

    @Test
    public void backGoesToFirstTabThenClosesMenuThenAsksToExit() {
        MainTabActivity main = startTabs();
        MainTabActivity.mTabHost.setCurrentTab(2);
        // Back from another tab first returns to tab 0 rather than exiting.
        main.onBackPressed();
        assertEquals(0, MainTabActivity.mTabHost.getCurrentTab());

        main.getSlidingMenu().showMenu(false);
        // With the menu open, back only closes the menu.
        main.onBackPressed();
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // In night mode the screens restore the system brightness as they close.
        JPApiPrefs.getInstance(main).setSysScreenBrightness(200);
        // The current brightness of 1 differs from the saved 200, so the restore can be seen at
        // the end.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Run main looper tasks one at a time and stop as soon as the tab host finishes, before
        // the exit broadcast reaches the tab screen.
        while (!main.isFinishing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(tab(0).isFinishing()); // a BaseActivity screen closes on the exit broadcast
        // Let the remaining queued work run; after that the tab screen has closed and the saved
        // brightness is back.
        Host.waitUntil(() -> true);
        assertTrue(tab(0).isFinishing());
        assertEquals(200, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void verticalDragHidesAndShowsTheTabBar() {
        MainTabActivity main = startTabs();
        int[] seen = {0};
        // The listener counts every touch: one down and two moves make 3.
        main.registerOnFragmentTouchListener(ev -> seen[0]++);
        // A drag up by 100 px (y 500 to 400) hides the tab bar; a drag back down by 200 px (400 to
        // 600) shows it again.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertEquals(View.GONE, main.mTabWidget.getVisibility());
        main.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        assertEquals(View.VISIBLE, main.mTabWidget.getVisibility());
        assertEquals(3, seen[0]);
    }

    @Test
    public void pushFollowsTheSetting() {
        // Turning the push setting off before start leaves JPAPP.isPushMsg false and JPush
        // stopped.
        JPApiPrefs.getInstance(RuntimeEnvironment.getApplication()).setIsPushed(false);
        startTabs();
        assertFalse(JPAPP.isPushMsg);
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
    }
}
