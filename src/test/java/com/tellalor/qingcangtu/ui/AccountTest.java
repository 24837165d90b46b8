/*
 * Drives sign-in from the first tab's title button: the login dialog's input checks and a
 * successful login, the once-a-day sign-in reward, and the dialog's links to other screens. Each
 * test starts MainTabActivity through Host and then fetches the first tab's activity from the
 * static LocalActivityManager, so the start must come first. The login helper clears old toasts,
 * submits the dialog and waits for either a refusal toast or the static JPAPP.isLogin flag.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;
import com.tellalor.qingcangtu.util.JPApiPrefs;
import com.tellalor.qingcangtu.util.JPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class AccountTest {

    /**
     * The tab activity is looked up by tabTag[0] only after Host.start has created the tab host
     * that holds it.
     */
    private static Activity firstTab() {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        return MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[0]);
    }

    private static String rightTitle(Activity tab) {
        return ((TextView) tab.findViewById(R.id.jp_title_right_text)).getText().toString();
    }

    /** Fills the login dialog, taps login and returns the toast or "" once the request is answered. */
    private static String login(AlertDialog dialog, String name, String password) {
        // Reset first, or a toast from the previous attempt would end the wait at once and be
        // returned as this attempt's answer.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.jp_login_inputAccount)).setText(name);
        ((EditText) dialog.findViewById(R.id.jp_login_inputPass)).setText(password);
        dialog.findViewById(R.id.jp_login_btn).performClick();
        // A refusal shows a toast, while a successful login sets JPAPP.isLogin without one, so an
        // empty result means logged in.
        Host.waitUntil(() -> ShadowToast.shownToastCount() > 0 || JPAPP.isLogin);
        return ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : "";
    }

    @Test
    public void signInButtonAsksToLogInThenLoginRefusesBadInputAndLogsIn() {
        // Recording starts before the screen opens, so the login request made later in the test is
        // in the list.
        java.util.List<String> asked = Host.recordRequests();
        Activity list = firstTab();
        list.findViewById(R.id.jp_title_rightLy).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The same dialog stays open after each refusal, and the checks come in order: empty
        // account, then empty password, then an address-like account.
        assertEquals("请输入账号", login(dialog, "", ""));
        assertEquals("请输入密码", login(dialog, "someone", ""));
        assertEquals("请输入正确的用户名(暂不支持邮箱登陆)", login(dialog, "a@b.example", "x"));
        assertEquals("用户名不存在！", login(dialog, "nobody123", "secret1"));
        // The new account's password is secret1, as the successful login below shows, so any other
        // password gives the wrong-password toast.
        String name = Host.newUser();
        assertEquals("密码错误！", login(dialog, name, "wrong1"));
        assertEquals("用户名错误！", login(dialog, "ab", "secret1"));

        assertEquals("", login(dialog, name, "secret1"));
        assertFalse(dialog.isShowing());
        assertEquals(name, JPApiPrefs.getInstance(list).getUserName());
        assertEquals(JPUtils.toMd5("secret1"), JPApiPrefs.getInstance(list).getMd5pass());
        assertTrue(asked.stream().anyMatch(url -> url.contains("a=login")));
        // No login URL may contain the text password, so the plain password never travels in the
        // request line.
        assertFalse(asked.stream().anyMatch(url -> url.contains("a=login") && url.contains("password")));
    }

    @Test
    public void signInGivesPointsOnceADay() {
        Activity list = firstTab();
        list.findViewById(R.id.jp_title_rightLy).performClick();
        login(ShadowAlertDialog.getLatestAlertDialog(), Host.newUser(), "secret1");

        // Once logged in, the same title button performs the sign-in instead of opening the login
        // dialog.
        list.findViewById(R.id.jp_title_rightLy).performClick();
        Host.waitUntil(() -> "已签".equals(rightTitle(list)));
        assertEquals(5, JPAPP.todayJuandou);
        assertEquals("5", JPAPP.jdCount);
        Host.waitForToast("签到成功！");

        Host.waitUntil(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        list.findViewById(R.id.jp_title_rightLy).performClick();
        // A second sign-in on the same day is refused and the count stays at 5, so points are
        // given only once.
        Host.waitForToast("您今天已经签过到了");
        assertEquals("5", JPAPP.jdCount);
    }

    @Test
    public void loginDialogLinksToRegisterFindPasswordAndThirdParties() {
        Activity list = firstTab();
        list.findViewById(R.id.jp_title_rightLy).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.jp_login_regist).performClick();
        // getNextStartedActivity removes intents in order, so each check reads the screen started
        // by the click just before it.
        assertEquals(JPRegistActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.jp_login_findpass).performClick();
        assertEquals(JPFindPassActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.jp_login_sina).performClick();
        Intent third = shadowOf(list).getNextStartedActivity();
        assertEquals(JPThirdLoginActivity.class.getName(), third.getComponent().getClassName());
        assertEquals("sina", third.getStringExtra("thirdLogin"));
    }
}
