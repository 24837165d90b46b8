package com.tellalor.qingcangtu.listener;

import android.view.MotionEvent;

/**
 * Gets every touch event the tab host dispatches.
 */
public interface OnFragmentTouchListener {
	public void onFragmentTouch(MotionEvent ev);
}
