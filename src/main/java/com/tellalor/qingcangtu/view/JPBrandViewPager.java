package com.tellalor.qingcangtu.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that pauses an auto-advance runnable during touch and lets a parent take mostly
 * vertical drags.
 */
public class JPBrandViewPager extends ViewPager
{
    private long delay;
    private Handler handler;
    private Runnable runnable;
    private int startX;
    private int startY;

    public JPBrandViewPager(Context paramContext)
    {
        super(paramContext, null);
    }

    public JPBrandViewPager(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
    {
        // Press removes the pending runnable and release or cancel reposts it after delay ms. This
        // does nothing until setHandler is called.
        switch (paramMotionEvent.getAction())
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

        return super.dispatchTouchEvent(paramMotionEvent);
    }

    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
    {
        int i = (int)paramMotionEvent.getY();
        int j = (int)paramMotionEvent.getX();
        switch (paramMotionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                startY = i;
                startX = j;
                // Claims the gesture at press so the parent cannot take horizontal swipes.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                startY = 0;
                startX = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once travel is more vertical than horizontal, the parent may intercept. A tie
                // stays with the pager.
                if (Math.abs(startY - i) > Math.abs(startX - j))
                    getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onInterceptTouchEvent(paramMotionEvent);
    }

    public void setHandler(Handler paramHandler, Runnable paramRunnable, long paramLong)
    {
        this.handler = paramHandler;
        this.runnable = paramRunnable;
        this.delay = paramLong;
    }

    public void setRunnable(Runnable paramRunnable)
    {
        this.runnable = paramRunnable;
    }
}
