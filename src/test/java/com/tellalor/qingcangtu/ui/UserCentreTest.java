/*
 * Tests the user centre, the fourth tab of MainTabActivity. userCentre saves a user in the prefs
 * as if from an earlier run, with uid "1", token "old" and an MD5 of the password, then starts the
 * tabs and returns the tab's activity. The tests treat the start-up login as done once JPAPP.token
 * is no longer "old"; with the password secret1 it succeeds, and with forgotten it logs the user
 * out. The avatar test serves the gallery through the Gallery provider and checks the uploaded
 * bytes by downloading them again.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;
import com.tellalor.qingcangtu.util.JPApiPrefs;
import com.tellalor.qingcangtu.util.JPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(AppRunner.class)
public class UserCentreTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each userCentre call; the avatar picker is started for a result from this activity,
     * so its results are delivered here rather than to the tab.
     */
    private MainTabActivity main;

    /** Starts the app with a user saved by an earlier run, and opens the user centre. */
    private Activity userCentre(String name, String password) {
        // The password is stored only as its MD5 hash, and "old" is the token the later waits
        // compare against.
        JPApiPrefs.getInstance(app).setUserInfo("1", name, "old", "http://www.dealsite.example/face/default.jpg",
                JPUtils.toMd5(password), "0");
        main = Host.start(new Intent(app, MainTabActivity.class));
        MainTabActivity.mTabHost.setCurrentTab(3);
        // The tab's activity is looked up by its tag in the local activity manager.
        return MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[3]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedUserLogsInAtStartAndLogsOut() {
        String name = Host.newUser();
        Activity user = userCentre(name, "secret1");
        Host.waitUntil(() -> !"old".equals(JPAPP.token));
        assertEquals(JPAPP.token, JPApiPrefs.getInstance(app).getToken());
        // The start-up login replaces the saved uid "1" and token with the server's.
        assertNotEquals("1", JPAPP.uid);
        assertEquals(View.VISIBLE, user.findViewById(R.id.jp_setting_logout).getVisibility());

        user.findViewById(R.id.jp_setting_logout).performClick();
        // Logging out needs the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> !JPAPP.isLogin);
        assertFalse(JPApiPrefs.getInstance(app).isLogin());
        // After logout the nickname is cleared and the logout row hidden.
        assertEquals("", text(user, R.id.jp_user_nickname));
        assertEquals(View.GONE, user.findViewById(R.id.jp_setting_logout).getVisibility());
    }

    @Test
    public void savedUserWithAChangedPasswordIsLoggedOutAtStart() {
        userCentre(Host.newUser(), "forgotten");
        Host.waitUntil(() -> !JPAPP.isLogin);
        assertFalse(JPApiPrefs.getInstance(app).isLogin());
    }

    @Test
    public void signInFromTheUserCentreShowsThePoints() {
        Activity user = userCentre(Host.newUser(), "secret1");
        Host.waitUntil(() -> !"old".equals(JPAPP.token));
        // Clicking the points view signs in: the points become 5 and JPAPP.hasSign becomes 1.
        user.findViewById(R.id.jp_user_juandou).performClick();
        Host.waitUntil(() -> "5".equals(text(user, R.id.jp_user_juandou)));
        assertEquals(1, JPAPP.hasSign);
        Host.waitForToast("签到成功！");

        // Waits for the sign-in dialog to close before the second click, which must only say the
        // user already signed in and leave the points at 5.
        Host.waitUntil(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        user.findViewById(R.id.jp_user_juandou).performClick();
        Host.waitForToast("您今天已经签过到了");
        assertEquals("5", text(user, R.id.jp_user_juandou));
    }

    @Test
    public void switchesKeepTheirSettingAcrossARestart() throws Exception {
        Activity user = userCentre(Host.newUser(), "secret1");
        ((CompoundButton) user.findViewById(R.id.jp_setting_jumpTb)).performClick();
        ((CompoundButton) user.findViewById(R.id.jp_setting_push)).performClick();
        ((CompoundButton) user.findViewById(R.id.jp_setting_nightMode)).performClick();
        // Each switch click changes the saved setting: jump to Taobao on, push stopped, brightness
        // set to 1.
        assertTrue(JPApiPrefs.getInstance(app).isJumpTb());
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // A second userCentre call starts MainTabActivity again, so the switches below are set
        // from what the clicks above saved, not from the first screen's views.
        Activity again = userCentre(Host.newUser(), "secret1");
        assertFalse(((CompoundButton) again.findViewById(R.id.jp_setting_jumpTb)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.jp_setting_push)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.jp_setting_nightMode)).isChecked());
    }

    @Test
    public void settingRowsClearTheCacheAndOpenGuideAndReminders() throws Exception {
        // A cache of 1536 bytes, which the clear row must show as 1536 / 1024 = 1.50 KB.
        PackageStats stats = new PackageStats(app.getPackageName());
        stats.cacheSize = 1536;
        // Puts the stats into ShadowPackageManager's static map, from which the app's size query
        // is answered.
        ReflectionHelpers.<java.util.Map<String, PackageStats>>getStaticField(
                ShadowPackageManager.class, "packageStatsMap").put(app.getPackageName(), stats);
        Activity user = userCentre(Host.newUser(), "secret1");
        Host.waitUntil(() -> text(user, R.id.jp_setting_clear).equals("清除缓存(1.50KB)"));
        user.findViewById(R.id.jp_setting_clear).performClick();
        Host.waitUntil(() -> "缓存清除完毕！".equals(ShadowToast.getTextOfLatestToast()));

        user.findViewById(R.id.jp_setting_guide).performClick();
        Intent guide = shadowOf(user).getNextStartedActivity();
        assertEquals(JPWelGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The default true makes a missing extra fail: the guide must be opened with isGuide
        // false.
        assertFalse(guide.getBooleanExtra("isGuide", true));
        user.findViewById(R.id.jp_user_noti).performClick();
        // The reminders row opens JPNotiListActivity.
        assertEquals(JPNotiListActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
    }

    /** The gallery's media store: every picture it names is the test's file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and order: every query gives one row whose _data
         * column is the test's file path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert stores nothing, and delete and update report no rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndShown() throws Exception {
        File picture = new File(app.getCacheDir(), "face.jpg");
        // The four bytes the uploaded avatar must match when downloaded.
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        Activity user = userCentre(Host.newUser(), "secret1");
        Host.waitUntil(() -> !"old".equals(JPAPP.token));

        user.findViewById(R.id.jp_user_avatarLy).performClick();
        // Dialog item 1 is expected to start a GET_CONTENT pick, as the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns a media content URI, which the app must turn into the file through Gallery's
        // _data column.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The upload is done once the avatar URL points into the upload folder; the prefs must
        // hold the same URL.
        Host.waitUntil(() -> JPAPP.avatarUrl.startsWith("http://www.dealsite.example/upload/"));
        assertEquals(JPAPP.avatarUrl, JPApiPrefs.getInstance(app).getAvatarUrl());
        try (java.io.InputStream in = new java.net.URL(JPAPP.avatarUrl).openStream()) {
            assertArrayEquals(new byte[] {1, 2, 3, 4}, in.readAllBytes());
        }

        String first = JPAPP.avatarUrl;
        // The second pick rewrites the file to two bytes and returns a file URI, so the path is
        // read without the provider.
        Files.write(picture.toPath(), new byte[] {5, 6});
        user.findViewById(R.id.jp_user_avatarLy).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // A new upload must give a new URL, whose content is the new two bytes.
        Host.waitUntil(() -> !first.equals(JPAPP.avatarUrl));
        try (java.io.InputStream in = new java.net.URL(JPAPP.avatarUrl).openStream()) {
            assertArrayEquals(new byte[] {5, 6}, in.readAllBytes());
        }
    }
}
