/*
 * Drives the register, find-password and third-party login screens against the backend, checking
 * each validation toast in order and the login state after success. submit fills the given fields,
 * clicks, and waits until a toast shows or the user is logged in, returning the latest toast text
 * or an empty string.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;
import com.tellalor.qingcangtu.util.JPApiPrefs;
import com.tellalor.qingcangtu.util.JPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(AppRunner.class)
public class AccountScreensTest {

    private static String submit(android.app.Activity screen, int button, int[] fields, String... values) {
        // fields and values pair by index, so values needs at least fields.length entries.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        // Reset so that the count reflects only the toast of this click.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Either a toast or a login ends the wait, so a successful submit that shows no toast
        // still returns.
        Host.waitUntil(() -> ShadowToast.shownToastCount() > 0 || JPAPP.isLogin);
        return ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : "";
    }

    @Test
    public void registerChecksItsFieldsAndLogsIn() {
        JPRegistActivity regist = Host.start(new Intent(RuntimeEnvironment.getApplication(), JPRegistActivity.class));
        int[] fields = {R.id.jp_regist_inputEmail, R.id.jp_regist_inputNick, R.id.jp_regist_inputPass};
        // Each call fills one more field, so every check in the chain is reached in turn: email,
        // its format, nickname, password, password length.
        assertEquals("请输入邮箱", submit(regist, R.id.jp_regist_btn, fields, "", "", ""));
        assertEquals("邮箱格式错误！", submit(regist, R.id.jp_regist_btn, fields, "no-at-sign", "", ""));
        assertEquals("请输入昵称", submit(regist, R.id.jp_regist_btn, fields, "a@b.com", "", ""));
        assertEquals("请输入密码", submit(regist, R.id.jp_regist_btn, fields, "a@b.com", "nick1", ""));
        assertEquals("密码为6～16个字母、数字或者符号", submit(regist, R.id.jp_regist_btn, fields, "a@b.com", "nick1", "12345"));
        // newUser has already registered this name, so reusing it as the nickname must bring the
        // name-taken message.
        String taken = Host.newUser();
        assertEquals("用户名已存在！", submit(regist, R.id.jp_regist_btn, fields, "x" + taken + "@b.com", taken, "secret1"));

        String name = "n" + (System.nanoTime() % 100000000L);
        // A password containing & and + checks that the form encodes it before sending.
        submit(regist, R.id.jp_regist_btn, fields, name + "@b.com", name, "se&c+t1");
        Host.waitUntil(regist::isFinishing);
        assertTrue(JPAPP.isLogin);
        assertEquals(name, JPApiPrefs.getInstance(regist).getUserName());
        // The backend login accepts toMd5 of the same password and answers with code "1001".
        assertTrue(Host.backend("a=login&username=" + name + "&password=" + JPUtils.toMd5("se&c+t1")).contains("\"1001\""));
    }

    @Test
    public void findPasswordChecksTheEmailAndShowsTheAnswer() {
        JPFindPassActivity find = Host.start(new Intent(RuntimeEnvironment.getApplication(), JPFindPassActivity.class));
        int[] field = {R.id.jp_findpass_inputEmail};
        // A single space trims to empty and gets the hint toast.
        assertEquals("请输入注册时填写的邮箱", submit(find, R.id.jp_findpass_submit, field, " "));
        assertEquals("邮箱格式错误！", submit(find, R.id.jp_findpass_submit, field, "nobody"));
        // A well-formed but unknown address gets the server's msg text.
        assertEquals("该邮箱没有注册", submit(find, R.id.jp_findpass_submit, field, "nobody@b.com"));
        String name = Host.newUser();
        // The email that newUser registered is known, so the success notice shows and the screen
        // finishes.
        assertEquals("重设密码的邮件已发送到您的邮箱", submit(find, R.id.jp_findpass_submit, field, name + "@mail.example"));
        assertTrue(find.isFinishing());
    }

    @Test
    public void thirdPartyLoginLoadsTheSignInPageAndLogsInFromItsBody() throws Exception {
        // The kind of third-party login goes in the thirdLogin extra.
        JPThirdLoginActivity third = Host.start(new Intent(RuntimeEnvironment.getApplication(), JPThirdLoginActivity.class)
                .putExtra("thirdLogin", "qq"));
        WebView web = third.findViewById(R.id.jp_third_login_web);
        Host.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.dealsite.example/oauth/qq", page);

        // Finishing the page makes the screen load a javascript: URL that calls
        // window.handler.getContent.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.handler.getContent("));
        String body;
        try (java.io.InputStream in = new java.net.URL(page).openStream()) {
            // The html and body tags are stripped from the fetched page before it is handed to the
            // bridge.
            body = new String(in.readAllBytes(), "UTF-8").replaceAll("</?(html|body)>", "");
        }
        // The registered handler's getContent is called by reflection, as the page script would
        // call it.
        Object bridge = shadowOf(web).getJavascriptInterface("handler");
        Method getContent = bridge.getClass().getMethod("getContent", String.class);
        // With a different page on top of the history, the same body must neither log in nor
        // finish the screen.
        shadowOf(web).pushEntryToHistory("http://other.example/page");
        getContent.invoke(bridge, body);
        Host.waitUntil(() -> true);
        assertFalse(JPAPP.isLogin);
        assertFalse(third.isFinishing());

        // Once the sign-in page is current again, the body logs the user in and the screen
        // finishes.
        shadowOf(web).pushEntryToHistory(page);
        getContent.invoke(bridge, body);
        Host.waitUntil(third::isFinishing);
        assertTrue(JPAPP.isLogin);
        assertEquals("qquser", JPAPP.username);
    }
}
