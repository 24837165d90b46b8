package com.tellalor.qingcangtu.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that pauses an auto-advance runnable while it is touched and reports taps through
 * OnSingleTouchListener instead of passing them to its pages.
 */
public class ChildViewPager extends ViewPager {
    private long delay;
    private Handler handler;
    PointF curP = new PointF();
    PointF downP = new PointF();
    OnSingleTouchListener onSingleTouchListener;
    private Runnable runnable;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // The pending runnable is removed on press and reposted after delay ms on release or
        // cancel. Nothing happens until setHandler has been called.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (this.handler != null))
            this.handler.removeCallbacks(this.runnable);
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && (this.handler != null))
            this.handler.postDelayed(this.runnable, this.delay);
        return super.dispatchTouchEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always intercepts, so views inside the pages never receive touches; a tap reaches the
        // app only through onSingleTouch.
        return true;
    }

    public void onSingleTouch() {
        if (this.onSingleTouchListener != null)
            this.onSingleTouchListener.onSingleTouch();
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        this.curP.x = event.getX();
        this.curP.y = event.getY();
        // The press position is the reference for both drag distance and tap detection, and the
        // parent is asked not to take the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downP.x = event.getX();
            this.downP.y = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // dx is the horizontal travel since the press in whole pixels, positive when the finger
        // moves right; getAdapter() must be set before a drag arrives. Only a drag past the first
        // or the last page is left to the parent.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dx = (int) (this.curP.x - this.downP.x);
            int lastItem = getAdapter().getCount() - 1;
            if ((dx <= 0) || (getCurrentItem() != 0)) {
                if ((dx < 0) && (getCurrentItem() == lastItem))
                    getParent().requestDisallowInterceptTouchEvent(false);
                else
                    getParent().requestDisallowInterceptTouchEvent(true);
            } else
                getParent().requestDisallowInterceptTouchEvent(false);
        }
        // A release at the exact press position counts as a tap
        if ((event.getAction() == MotionEvent.ACTION_UP) && (this.downP.x == this.curP.x) && (this.downP.y == this.curP.y)) {
            // The tap is consumed here and never passed to ViewPager.
            onSingleTouch();
        } else {
            // After a cancel the parent may intercept again.
            if (event.getAction() == MotionEvent.ACTION_CANCEL)
                getParent().requestDisallowInterceptTouchEvent(false);
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    public void setHandler(Handler handler, Runnable runnable, long delay) {
        this.handler = handler;
        this.runnable = runnable;
        this.delay = delay;
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        this.onSingleTouchListener = listener;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public interface OnSingleTouchListener {
        public void onSingleTouch();
    }
}
