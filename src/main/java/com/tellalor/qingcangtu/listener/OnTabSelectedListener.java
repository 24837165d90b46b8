package com.tellalor.qingcangtu.listener;

/**
 * Told when its tab becomes the current one.
 */
public interface OnTabSelectedListener {
	public void onTabSelected();
}
