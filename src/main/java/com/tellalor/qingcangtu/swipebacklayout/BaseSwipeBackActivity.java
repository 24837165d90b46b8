/*
 * Back gesture read in dispatchTouchEvent: ACTION_DOWN records whether the touch began near the
 * left edge, and ACTION_UP decides whether to go back. All other events pass on unchanged.
 */
package com.tellalor.qingcangtu.swipebacklayout;

import android.view.MotionEvent;

import com.tellalor.qingcangtu.ui.manager.BaseActivity;
import com.tellalor.qingcangtu.util.JPUtils;

/**
 * A BaseActivity that goes back when the user swipes right from the left edge.
 */
public class BaseSwipeBackActivity extends BaseActivity {
	private float downX = -1;
	private float downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a touch that began more than 20 dp from the left edge.
			downX = ev.getX() <= JPUtils.dip2px(this, 20) ? ev.getX() : -1;
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// Example: width 1080 px, down at (10,500), up at (500,600): dx 490 beats 360 and
			// twice dy 200, so the UP is consumed.
			if (downX >= 0 && dx > getWindow().getDecorView().getWidth() / 3
					&& dx > 2 * Math.abs(ev.getY() - downY)) {
				downX = -1;
				onBackPressed();
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
