/*
 * Covers reminders and push: the reminder list built from the JPDBManager table, the table's own
 * rules, what opening a push notification starts, and the push alias and tags set on login.
 * Reminders go straight into the table through JPDBManager. Push openings are simulated by sending
 * the receiver's broadcast to the application and then reading the intents it started.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tellalor.qingcangtu.bean.JPGoodsInfo;
import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.util.JPushSetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(AppRunner.class)
public class RemindersPushTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a reminder that runs for one hour from the given start second, with status "1".
     */
    private static JPGoodsInfo reminder(String znid, long start) {
        return new JPGoodsInfo(znid, "goods " + znid, "p", "l", "0", "30", "10", "1", "1", start, start + 3600, "1", "1", null);
    }

    @Test
    public void remindersAreGroupedByStartTimeWithStatesFromTheBackend() {
        long soon = System.currentTimeMillis() / 1000 + 3600;
        JPDBManager db = new JPDBManager(app);
        db.insertNotiGoods(reminder("101", soon));
        db.insertNotiGoods(reminder("102", soon));
        db.insertNotiGoods(reminder("103", soon + 7200));

        JPNotiListActivity list = Host.start(new Intent(app, JPNotiListActivity.class));
        LinearLayout groups = list.findViewById(R.id.jp_noti_content);
        // Groups are per start time, newest first: the first group holds 103 at soon+7200 and the
        // second holds 101 and 102.
        Host.waitUntil(() -> groups.getChildCount() == 2);
        GridView first = groups.getChildAt(0).findViewById(R.id.jp_noti_list);
        GridView second = groups.getChildAt(1).findViewById(R.id.jp_noti_list);
        assertEquals(1, first.getAdapter().getCount());
        assertEquals(2, second.getAdapter().getCount());
        // The second reminder of the soon group shows the ended label taken from the backend's
        // state.
        assertEquals("结束了", ((TextView) second.getChildAt(1).findViewById(R.id.jp_zhe_goods_toBuy)).getText().toString());
        // The backend's status for 103 is written back into the table.
        assertEquals("2", db.getNotiGoodsByStartTime(soon + 7200).get(0).getStatus());

        second.getChildAt(0).performClick();
        assertEquals(JPTbInfoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noRemindersShowsTheNotice() {
        JPNotiListActivity list = Host.start(new Intent(app, JPNotiListActivity.class));
        assertEquals(View.VISIBLE, list.findViewById(R.id.jp_no_noti_notice).getVisibility());
    }

    @Test
    public void reminderTableKeepsOneRowPerGoodsAndPurgesByTime() {
        JPDBManager db = new JPDBManager(app);
        // Inserting returns a positive row id, and a second row with the same znid is refused with
        // -1.
        assertTrue(db.insertNotiGoods(reminder("5", 1000)) > 0);
        assertEquals(-1, db.insertNotiGoods(reminder("5", 1000)));
        db.insertNotiGoods(reminder("6", 1000));
        db.insertNotiGoods(reminder("7", 2000));
        // Distinct start times come back newest first.
        assertEquals(java.util.Arrays.asList(2000L, 1000L), db.getStartTime());
        assertEquals(2, db.getNotiGoodsMapByStartTime(1000L).size());
        // Deleting matches by znid alone; the start of 0 in the argument does not matter.
        assertEquals(1, db.deleteNotiGoods(reminder("6", 0)));
        // Purging by time removes rows that start before 2000: 5 at 1000 goes, while 7 at 2000
        // stays.
        assertEquals(1, db.deleteNotiByTime(2000));
        assertEquals("7", db.getNotiGoods().get(0).getZnid());
    }

    /** The push service's broadcast of an opened notification, received by the manifest's receiver. */
    private void open(String extras) {
        // The broadcast carries the package name as its category and the notification's JSON as
        // extras.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Lets the receiver run before the started intents are read.
        Host.waitUntil(() -> true);
    }

    @Test
    public void openedPushShowsItsLinkOrTheTabsOrTheVersionCheck() throws Exception {
        open("{\"link\":\"http://www.dealsite.example/item/3\"}");
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(JPTbInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://www.dealsite.example/item/3", detail.getStringExtra("url"));
        // A link opens the detail screen and nothing else.
        assertNull(shadowOf(app).getNextStartedActivity());

        open("{\"update\":\"1\"}");
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("update_noti", false));
        // A new main screen reads the extra; one already running would never see it.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().getActivityInfo(update.getComponent(), 0).launchMode);

        // With the app in the foreground, a plain push opens the tab host.
        JPAPP.isForeground = true;
        open("{\"title\":\"x\"}");
        Intent tabs = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
        // The default of true makes this pass only when update_noti is present and set to false.
        assertTrue(!tabs.getBooleanExtra("update_noti", true));
    }

    @Test
    public void pushAliasAndTagsFollowTheLogin() {
        JPAPP.uid = "1001";
        JPushSetUtil.setAliasAndTags(app, true);
        // A logged-in uid of 1001 gives the alias getUnid(1001) and the single tag login, read
        // back from JPushInterface's static fields.
        assertEquals(JPUtils.getUnid(1001), ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        assertEquals(Collections.singleton("login"), ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
        JPushSetUtil.stopJPush(app);
        // After stopping, the logged-out call clears the tags.
        JPushSetUtil.setAliasAndTags(app, false);
        assertEquals(Collections.emptySet(), ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
    }
}
