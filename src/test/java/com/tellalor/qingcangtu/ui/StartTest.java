/*
 * Tests the start path from JPWelcomeActivity, with Host.next giving the activity the welcome
 * screen opens. With no saved version code and start time the guide opens; with the current
 * version code and a start time of today the tabs open. Only the guide start was seen to delete
 * reminders whose start time has passed while keeping future ones. A saved night mode sets
 * JPAPP.isOpenNight and dims the screen.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;

import com.tellalor.qingcangtu.bean.JPGoodsInfo;
import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.host.Host;
import com.tellalor.qingcangtu.util.JPApiPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.tellalor.qingcangtu.host.AppRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class StartTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private Activity startApp() {
        return Host.next(Host.start(new Intent(app, JPWelcomeActivity.class)));
    }

    /**
     * Builds a reminder with the given znid and start time in seconds, ending 3600 s later; the
     * other fields are fixed values.
     */
    private static JPGoodsInfo reminder(String znid, long starttime) {
        return new JPGoodsInfo(znid, "t", "p", "l", "0", "9.9", "5", "1", "1", starttime, starttime + 3600, "1", "1", null);
    }

    @Test
    public void firstStartOfTheDayClearsOldRemindersAndOpensTheGuide() {
        // Seconds, the unit the reminders' start times use.
        long now = System.currentTimeMillis() / 1000;
        JPDBManager db = new JPDBManager(app);
        // One reminder started two days ago and one starts in an hour; only the future one must
        // survive.
        db.insertNotiGoods(reminder("1", now - 2 * 24 * 3600));
        db.insertNotiGoods(reminder("2", now + 3600));

        Activity first = startApp();

        assertTrue(first instanceof JPWelGuideActivity);
        assertEquals(1, db.getNotiGoodsCount());
        assertEquals("2", db.getNotiGoods().get(0).getZnid());
    }

    @Test
    public void laterStartOfTheDayKeepsRemindersAndOpensTheTabs() {
        JPApiPrefs prefs = JPApiPrefs.getInstance(app);
        // Saving the current version code and a start time of now makes this count as a later
        // start of the same day.
        prefs.setVerCode(com.tellalor.qingcangtu.util.JPUtils.getVerCode(app));
        prefs.setStartTime(System.currentTimeMillis());
        JPDBManager db = new JPDBManager(app);
        db.insertNotiGoods(reminder("1", System.currentTimeMillis() / 1000 - 2 * 24 * 3600));

        assertTrue(startApp() instanceof MainTabActivity);
        // The old reminder is kept on a later start.
        assertEquals(1, db.getNotiGoodsCount());
    }

    @Test
    public void nightModeDimsTheScreenAtStart() throws Exception {
        JPApiPrefs.getInstance(app).setNightMode(true);
        startApp();
        assertTrue(JPAPP.isOpenNight);
        // Night mode sets the system brightness to 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void swipingPastTheLastGuidePageOpensTheTabs() {
        Activity guide = startApp();
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.pager);
        // On the last guide page, a leftward drag of 200 px from x 300 to 100 must open the tabs
        // and finish the guide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 310, 0));
        assertTrue(Host.next(guide) instanceof MainTabActivity);
        assertTrue(guide.isFinishing());
    }
}
