/*
 * Smoke run: resolves the package's launcher intent, starts that activity, waits for the next
 * activity it starts and starts that one too. It then prints the class name of the screen reached
 * and every shown, non-empty text, in view-tree order.
 */
package com.tellalor.qingcangtu.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the manifest's launcher activity, lets the app open what it
 * opens, and prints the screen it reached with the texts on it.
 */
@RunWith(AppRunner.class)
public class AppStart {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Host.next fails with an AssertionError if the launcher starts nothing within 10 seconds.
        Activity screen = Host.next(Host.start(launch));
        // An already true condition still idles the main looper for one 20 ms step, so posted work
        // runs before the texts are read.
        Host.waitUntil(() -> true);
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getSimpleName() + "\ntexts:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped together with its whole subtree; isShown also checks ancestors,
        // so none of those children would count anyway.
        if (!view.isShown()) {
            return;
        }
        // Only TextViews with at least one character are recorded, each on its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
