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

    public ChildViewPager(Context paramContext) {
        super(paramContext);
    }

    public ChildViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        // Action 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL: the pending runnable is removed
        // on press and reposted after delay ms on release or cancel. Nothing happens until
        // setHandler has been called.
        if ((paramMotionEvent.getAction() == 0) && (this.handler != null))
            this.handler.removeCallbacks(this.runnable);
        if ((paramMotionEvent.getAction() == 1 || paramMotionEvent.getAction() == 3) && (this.handler != null))
            this.handler.postDelayed(this.runnable, this.delay);
        return super.dispatchTouchEvent(paramMotionEvent);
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

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool = true;
        this.curP.x = paramMotionEvent.getX();
        this.curP.y = paramMotionEvent.getY();
        // The press position is the reference for both drag distance and tap detection, and the
        // parent is asked not to take the gesture.
        if (paramMotionEvent.getAction() == 0) {
            this.downP.x = paramMotionEvent.getX();
            this.downP.y = paramMotionEvent.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Action 2 is ACTION_MOVE. i is the horizontal travel since the press in whole pixels,
        // positive when the finger moves right; getAdapter() must be set before a drag arrives.
        // Only a drag past the first or the last page is left to the parent.
        if (paramMotionEvent.getAction() == 2) {
            int i = (int) (this.curP.x - this.downP.x);
            int k = -1 + getAdapter().getCount();
            if ((i <= 0) || (getCurrentItem() != 0)) {
                if ((i < 0) && (getCurrentItem() == k))
                    getParent().requestDisallowInterceptTouchEvent(false);
                else
                    getParent().requestDisallowInterceptTouchEvent(true);
            } else
                getParent().requestDisallowInterceptTouchEvent(false);
        }
        // A release at the exact press position counts as a tap
        if ((paramMotionEvent.getAction() == 1) && (this.downP.x == this.curP.x) && (this.downP.y == this.curP.y)) {
            // The tap is consumed here and never passed to ViewPager.
            onSingleTouch();
        } else {
            // Action 3 is ACTION_CANCEL; the parent may intercept again.
            if (paramMotionEvent.getAction() == 3)
                getParent().requestDisallowInterceptTouchEvent(false);
            bool = super.onTouchEvent(paramMotionEvent);
        }
        return bool;
    }

    public void setHandler(Handler paramHandler, Runnable paramRunnable, long paramLong) {
        this.handler = paramHandler;
        this.runnable = paramRunnable;
        this.delay = paramLong;
    }

    public void setOnSingleTouchListener(OnSingleTouchListener paramOnSingleTouchListener) {
        this.onSingleTouchListener = paramOnSingleTouchListener;
    }

    public void setRunnable(Runnable paramRunnable) {
        this.runnable = paramRunnable;
    }

    public static abstract interface OnSingleTouchListener {
        public abstract void onSingleTouch();
    }
}
