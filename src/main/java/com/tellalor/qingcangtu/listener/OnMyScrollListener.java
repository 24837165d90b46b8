package com.tellalor.qingcangtu.listener;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.tellalor.qingcangtu.view.PullToRefreshView;

/**
 * Shows the back-to-top button once the grid has left its first row; a tap on it scrolls back up.
 */
public class OnMyScrollListener implements AbsListView.OnScrollListener {
	private final View toTopBtn;

	public OnMyScrollListener(Activity parent, final AbsListView listView, View toTopBtn,
			PullToRefreshView refreshView) {
		this.toTopBtn = toTopBtn;
		toTopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
				v.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		toTopBtn.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
	}
}
