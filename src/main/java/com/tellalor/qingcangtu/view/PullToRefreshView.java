/*
 * Adapts HeadRefreshView's two listeners. Each setter wraps the caller's listener in a
 * HeadRefreshView listener that passes this PullToRefreshView instead of the base type, so
 * callbacks get the subclass without a cast.
 */
package com.tellalor.qingcangtu.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HeadRefreshView whose listeners are handed this view: pull down refreshes, pull up asks for more.
 */
public class PullToRefreshView extends HeadRefreshView {

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
		// The wrapper holds the caller's listener and calls it with no null check, so the listener
		// passed in must not be null.
		super.setOnHeaderRefreshListener(new HeadRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(HeadRefreshView view) {
				listener.onHeaderRefresh(PullToRefreshView.this);
			}
		});
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener listener) {
		super.setOnFooterRefreshListener(new HeadRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(HeadRefreshView view) {
				listener.onFooterRefresh(PullToRefreshView.this);
			}
		});
	}

	/**
	 * These mirror HeadRefreshView's listener interfaces but take a PullToRefreshView parameter.
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
