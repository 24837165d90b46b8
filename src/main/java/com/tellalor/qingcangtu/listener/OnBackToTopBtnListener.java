package com.tellalor.qingcangtu.listener;

/**
 * Told when the tab bar shows or hides, to move the back-to-top button.
 */
public interface OnBackToTopBtnListener {
	public void backToTopBtn(boolean isFirstRow);
}
