package com.tellalor.qingcangtu.listener;

/**
 * Told when the tab host resumes while this tab is current.
 */
public interface OnResumeListener {
	public void onTabResume();
}
