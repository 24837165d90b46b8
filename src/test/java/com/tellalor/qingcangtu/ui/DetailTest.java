/*
 * Exercises the goods detail screen, JPTbInfoActivity, opened the way the list opens it: the
 * helper builds one JPGoodsInfo starting an hour ahead, calls startTbinfoAct from a JPListActivity
 * and starts the intent that call recorded. The tests drive the WebView through its Robolectric
 * shadow to check loading, the back, forward and refresh buttons, sharing and the back key. They
 * also check the remind button, which stores the goods and schedules an alarm, and how the
 * WebViewClient routes app-scheme, mobile and other links.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tellalor.qingcangtu.bean.JPGoodsInfo;
import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;
import com.tellalor.qingcangtu.util.JPApiPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class DetailTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Start time in seconds, one hour from now; the alarm check converts it to milliseconds.
     */
    private final long start = System.currentTimeMillis() / 1000 + 3600;

    /**
     * The status decides the remind button: "1" shows set_noti and "2" hides it.
     */
    private JPTbInfoActivity detail(String status) {
        JPGoodsInfo goods = new JPGoodsInfo("101", "保温杯", "p", "http://www.dealsite.example/item/101", "1", "30",
                "10", "1", status, start, start + 3600, "1", "60512969", null);
        JPListActivity list = Host.start(new Intent(app, JPListActivity.class)
                .putExtra("class", new com.tellalor.qingcangtu.bean.JPClassesBean("qing", "天天清仓", 0)));
        JPTbInfoActivity.startTbinfoAct(list, goods, true, false, true);
        // startTbinfoAct only records the intent under Robolectric, so it is started here by hand.
        return Host.start(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void detailLoadsTheGoodsPageAndItsButtonsWork() {
        JPTbInfoActivity detail = detail("2");
        WebView web = detail.findViewById(R.id.jp_tbinfo_body);
        assertEquals("http://www.dealsite.example/item/101", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.set_noti).getVisibility());

        for (int i = 1; i <= 3; i++) {
            shadowOf(web).pushEntryToHistory("http://www.dealsite.example/item/" + i);
        }
        // Three pushed pages and one step back leave history on both sides, and a progress update
        // refreshes the arrows so both become clickable.
        web.goBack();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertTrue(detail.findViewById(R.id.preWeb).isClickable());
        assertTrue(detail.findViewById(R.id.nextWeb).isClickable());

        shadowOf(web).setCanGoBack(true);
        detail.findViewById(R.id.preWeb).performClick();
        // The count is 2 because the direct web.goBack() call above is counted as well.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        detail.findViewById(R.id.freshWeb).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // While reloading, the stop button takes the place of refresh until progress reaches 100.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.jp_webview_stop_fresh).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.freshWeb).getVisibility());

        detail.findViewById(R.id.jp_title_more).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the goods title, a newline, then its link.
        assertEquals("保温杯\nhttp://www.dealsite.example/item/101", share.getStringExtra(Intent.EXTRA_TEXT));

        // The volume key must not act as back: the count rises from 2 to 3 only through the back
        // key, and the screen stays open while the page can still go back.
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, shadowOf(web).getGoBackInvocations());
        assertFalse(detail.isFinishing());
        shadowOf(web).setCanGoBack(false);
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void remindMeSavesTheGoodsAndSchedulesTheNotification() {
        JPTbInfoActivity detail = detail("1");
        View remind = detail.findViewById(R.id.set_noti);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        // A goods carrying only the id 101 finds the saved row, so the lookup goes by id.
        assertTrue(new JPDBManager(app).isGoodsSet(new JPGoodsInfo("101", null, null, null, null, null, null, null, null, 0, 0, null, null, null)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Five minutes (300 s) before the start, in milliseconds: with start at now+3600 s the
        // alarm fires at (now+3300)*1000.
        assertEquals((start - 300) * 1000, alarm.triggerAtTime);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("系统将提前5分钟通知您"));

        // Deliver the alarm's broadcast by hand, then let queued work run; the notification it
        // posts opens the reminder list.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        Host.waitUntil(() -> true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(JPNotiListActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second tap undoes the reminder: the row is deleted and the alarm cancelled.
        remind.performClick();
        assertEquals(0, new JPDBManager(app).getNotiGoodsCount());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void nonWebLinksGoToTheTaobaoAppAndOfferTheJumpOnce() {
        // First start is set eight days back (8*24*3600*1000 ms) before the screen opens; with
        // this value the first app-scheme link shows the offer dialog.
        JPApiPrefs.getInstance(app).setFirstStartTime(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        JPTbInfoActivity detail = detail("1");
        WebView web = detail.findViewById(R.id.jp_tbinfo_body);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "taobao://item?id=7"));
        // In this method app is the started intent, hiding the Application field for the lines
        // that follow.
        Intent app = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(Uri.parse("taobao://item?id=7"), app.getData());
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertTrue(JPApiPrefs.getInstance(detail).isJumpTb());
        assertTrue(JPApiPrefs.getInstance(detail).isNotiDialog());
        // The same link again still opens the app, but the latest dialog is still the first one,
        // so the offer shows only once.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "taobao://item?id=7"));
        assertEquals(Uri.parse("taobao://item?id=7"), shadowOf(detail).getNextStartedActivity().getData());
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.m.taobao.com/item/8"));
        // A link on the h5.m host is loaded in the WebView with ttid, imei, imsi and sid appended,
        // all empty here, while other http links load unchanged.
        assertEquals("http://h5.m.taobao.com/item/8?ttid=&imei=&imsi=&sid=", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/item/8"));
        assertEquals("http://shop.example/item/8", shadowOf(web).getLastLoadedUrl());
    }
}
