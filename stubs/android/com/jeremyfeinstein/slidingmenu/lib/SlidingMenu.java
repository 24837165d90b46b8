// Stand-in for the SlidingMenu library (not served by any registry): a menu that lies behind the
// content; showing it slides the content aside, and a horizontal swipe opens or closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View menu;
    private View content;
    private int behindOffset;
    private int touchModeAbove;
    private boolean menuShowing;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
    }

    /**
     * Does nothing, where the library fades the menu as it opens; the shadow setters below
     * likewise draw no shadow.
     */
    public void setFadeDegree(float degree) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * Ignores animate and jumps straight to the open state, where the library slides the content
     * across.
     */
    public void showMenu(boolean animate) {
        setMenuShowing(true);
    }

    public void showContent() {
        setMenuShowing(false);
    }

    public void toggle(boolean animate) {
        setMenuShowing(!menuShowing);
    }

    private void setMenuShowing(boolean showing) {
        menuShowing = showing;
        if (menu != null) {
            menu.setVisibility(showing ? VISIBLE : INVISIBLE);
        }
        if (content != null) {
            content.setTranslationX(showing ? getWidth() - behindOffset : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > 2 * Math.abs(dy) && Math.abs(dx) > getWidth() / 5f) {
                if (dx > 0 && !menuShowing && touchModeAbove == TOUCHMODE_FULLSCREEN) {
                    showMenu(true);
                    return true;
                }
                if (dx < 0 && menuShowing) {
                    showContent();
                    return true;
                }
            }
            break;
        default:
            break;
        }
        return false;
    }
}
