/*
 * Tests the version check run at start and by hand, setting the installed versionCode in
 * Robolectric's package manager before MainTabActivity starts. On the data the tests expect, 3 is
 * the newest and stays silent at start, 2 shows the new version's log with a cancel button, and 1
 * forces an update and offers only exit. Accepting a download opens a progress dialog that must
 * close both when the file is refused and when it can't be written. An update push opens the user
 * centre, checks by hand, and back returns to the first tab.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(AppRunner.class)
public class VersionTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the given version; the start runs a silent version check. */
    private MainTabActivity startAsVersion(int versionCode) {
        // Must be set before the start, which reads the version for its check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        return Host.start(new Intent(app, MainTabActivity.class));
    }

    private static AlertDialog updateDialog() {
        // Waits for any alert dialog and takes the latest as the update dialog.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newestVersionIsSilentAtStartAndSaysSoWhenAskedByHand() {
        startAsVersion(3);
        MainTabActivity.mTabHost.setCurrentTab(3);
        Activity user = MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[3]);
        Host.waitForRequests();
        // No dialog and no toast: the start check says nothing when the version is newest.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        user.findViewById(R.id.jp_setting_checkVersion).performClick();
        // A check by hand reports the newest version with a toast.
        Host.waitUntil(() -> "您当前为最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionShowsItsLogAndAnUnsignedDownloadIsRefused() {
        MainTabActivity main = startAsVersion(2);
        AlertDialog dialog = updateDialog();
        // The title carries the new version's name and the message its change log.
        assertEquals("系统检测到新版本 v2.3.1", shadowOf(dialog).getTitle().toString());
        assertEquals("1.新增开抢提醒\n2.优化签到\n", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog is the first dialog shown after the update dialog.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitUntil(() -> !progress.isShowing());
        // After the refused download no apk is left and no install is started.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "qingcangtu.apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedDownloadClosesItsProgress() {
        // A folder where the download goes: the file can't be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "qingcangtu.apk").mkdirs());
        startAsVersion(2);
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // The progress must close even when writing the file fails.
        Host.waitUntil(() -> !progress.isShowing());
    }

    @Test
    public void forcedUpdateOffersOnlyExit() {
        MainTabActivity main = startAsVersion(1);
        AlertDialog dialog = updateDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The forced dialog can't be cancelled; its only way out is exit.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(main::isFinishing);
        // Exit finishes the tabs and the first tab's activity.
        assertTrue(MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[0]).isFinishing());
    }

    @Test
    public void updatePushOpensTheUserCentreOnTheVersionCheck() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        // The update_noti extra opens the user centre and runs the check by hand, so the newest
        // version still gets a toast.
        MainTabActivity main = Host.start(new Intent(app, MainTabActivity.class).putExtra("update_noti", true));
        assertEquals(3, MainTabActivity.mTabHost.getCurrentTab());
        Host.waitUntil(() -> "您当前为最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        main.onBackPressed();
        // Back from the user centre goes to the first tab, with no update dialog shown.
        assertEquals(0, MainTabActivity.mTabHost.getCurrentTab());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
