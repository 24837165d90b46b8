/*
 * Static test helpers that drive the app as a device would: start resolves an intent's class and
 * brings it to resumed, next waits for the activity another one starts, and gestures are built
 * from MotionEvents. Nearly every helper ends in waitUntil, which advances the paused main looper
 * in 20 ms steps while real time passes, so background HTTP threads can finish and post their
 * results. backend and recordRequests work with java.net directly.
 */
package com.tellalor.qingcangtu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part: starts what the app asks to start, and lets its threads and looper run. */
public final class Host {
    private Host() {
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time; the looper's own clock moves separately by 20 ms each
        // round.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper runs before the check, so even an already true condition lets one 20 ms
            // step of posted work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives other threads time, since idling the looper only advances
                // virtual time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity from its intent, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name an explicit component; getComponent is used without a null
            // check.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, leaving a resumed
            // activity.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, and starts it. */
    public static <T extends Activity> T next(Activity from) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next pending
        // start.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** A finger drag on the view from one height to another, in its own pixels. */
    public static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // x stays at 50; the four MOVE events come 10 ms apart at even steps: dragging from 10 to
        // 90 passes 30, 50, 70 and 90.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Scrolls the grid to its last row and pulls its refresh view up. */
    public static void pullUp(View refreshView, AbsListView grid) {
        // Selecting the last cell and waiting until layout shows it means the pull begins at the
        // end of the list.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitUntil(() -> grid.getLastVisiblePosition() == grid.getAdapter().getCount() - 1);
        // Drags from 10 px above the bottom to 10 px below the top of the refresh view.
        drag(refreshView, refreshView.getHeight() - 10, 10);
    }

    /** Pulls up for the next page and waits until its answer is handled. */
    public static void pullUpToLoad(View refreshView, AbsListView grid) {
        pullUp(refreshView, grid);
        TextView footer = refreshView.findViewById(R.id.bottom_tipsTextView);
        // Right after the drag the footer must show the loading text, proving a load started, and
        // it must return to the pull-up hint once the answer is handled.
        org.junit.Assert.assertEquals("正在加载…", footer.getText().toString());
        waitUntil(() -> footer.getText().toString().equals("上拉加载更多"));
    }

    /** Waits until no request of the app's is on its way, then runs what their answers posted. */
    public static void waitForRequests() {
        // A request counts as in flight while any thread of an afinal FinalHttp inner class is
        // alive; idle then runs what their callbacks posted.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("net.tsz.afinal.FinalHttp$")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's own toast (JPToastView) shows this first line. */
    public static void waitForToast(String first) {
        waitUntil(() -> {
            // The app's toast is a Dialog, so the latest dialog Robolectric saw is checked for the
            // toast's first text view.
            android.app.Dialog toast = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // A missing or dismissed dialog counts as no toast.
            TextView text = toast == null || !toast.isShowing() ? null : toast.findViewById(R.id.jp_toast_text01);
            return text != null && first.equals(text.getText().toString());
        });
    }

    /** Scrolls the grid to its top and pulls its refresh view down. */
    public static void pullDown(View refreshView, AbsListView grid) {
        grid.setSelection(0);
        waitUntil(() -> grid.getFirstVisiblePosition() == 0);
        drag(refreshView, 10, refreshView.getHeight() - 10);
    }

    /** Runs the main looper until the grid holds this many cells. */
    public static void waitForCount(AbsListView grid, int count) {
        // A grid without an adapter counts as not yet matching.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
    }

    /** Asks the backend stand-in directly, as the app would, and returns its answer. */
    public static String backend(String query) {
        // The query is appended after the fixed g=index&m=app& prefix; opening the stream sends a
        // GET.
        try (java.io.InputStream in = new java.net.URL("http://www.dealsite.example/index.php?g=index&m=app&" + query)
                .openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** From now on, records the address of every request the app sends (java.net asks its cache first). */
    public static java.util.List<String> recordRequests() {
        // A copy-on-write list, because HTTP threads add entries while the test reads them.
        java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.net.ResponseCache.setDefault(new java.net.ResponseCache() {
            @Override
            public java.net.CacheResponse get(java.net.URI uri, String method, java.util.Map<String, java.util.List<String>> headers) {
                // Returning null means no cached answer, so the real request still goes out after
                // being recorded.
                asked.add(uri.toString());
                return null;
            }

            @Override
            public java.net.CacheRequest put(java.net.URI uri, java.net.URLConnection connection) {
                // Null here means nothing is stored.
                return null;
            }
        });
        return asked;
    }

    /** Registers a new user with the backend and returns its name; the password is "secret1". */
    public static String newUser() {
        // The name is u plus nanoTime modulo 10^9, e.g. 1234567890123 gives u567890123; the
        // backend's reply is ignored.
        String name = "u" + (System.nanoTime() % 1000000000L);
        backend("a=register&username=" + name + "&email=" + name + "@mail.example&password=secret1");
        return name;
    }
}
