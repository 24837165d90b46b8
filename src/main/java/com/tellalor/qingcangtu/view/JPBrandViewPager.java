/*
 * A ViewPager that holds back a posted runnable during touches and shares gestures with a
 * scrolling parent. dispatchTouchEvent removes the runnable given to setHandler on press and posts
 * it again delay ms after release or cancel. onInterceptTouchEvent stops the parent from
 * intercepting from the press until a move travels more vertically than horizontally.
 */
package com.tellalor.qingcangtu.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JPBrandViewPager extends ViewPager
{
    private long delay;
    private Handler handler;
    private Runnable runnable;
    private int startX;
    private int startY;

    public JPBrandViewPager(Context context)
    {
        super(context, null);
    }

    public JPBrandViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Press removes the pending runnable and release or cancel reposts it after delay ms. This
        // does nothing until setHandler is called.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (this.handler != null)
                    this.handler.removeCallbacks(this.runnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.handler != null)
                    this.handler.postDelayed(this.runnable, this.delay);
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Positions are local to the view; the press point in startX/startY is what later moves
        // are measured against.
        int y = (int)event.getY();
        int x = (int)event.getX();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                startY = y;
                startX = x;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                startY = 0;
                startX = 0;
                // Release clears the start point and lifts the block on the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with more vertical than horizontal travel since the press, e.g. 30 px
                // down and 10 px across, lets the parent intercept; the ViewPager's own
                // interception still runs in every case.
                if (Math.abs(startY - y) > Math.abs(startX - x))
                    getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setHandler(Handler handler, Runnable runnable, long delay)
    {
        this.handler = handler;
        this.runnable = runnable;
        this.delay = delay;
    }

    /**
     * Replaces only the runnable, keeping the handler and delay; a copy of the old runnable that
     * is already posted is not removed here.
     */
    public void setRunnable(Runnable runnable)
    {
        this.runnable = runnable;
    }
}
