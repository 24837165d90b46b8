package com.tellalor.qingcangtu.listener;

import android.content.Intent;

/**
 * Gets the activity results that reach the tab host while this tab is current.
 */
public interface OnActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
