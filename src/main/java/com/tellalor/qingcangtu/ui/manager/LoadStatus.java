/*
 * Callbacks that report the loading, failed and loaded states of a request.
 */
package com.tellalor.qingcangtu.ui.manager;

public interface LoadStatus {
	public void loading();
	public void loadFailed(String message);
	public void loadSuccessed();
}
