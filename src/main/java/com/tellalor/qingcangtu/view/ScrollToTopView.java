/*
 * Stacks its children vertically and slides the whole content up by the first child's height to
 * hide it, or back down to reveal it. Vertical swipes over a registered AdapterView drive this.
 * addView records the first child, onMeasure and onLayout place children one below another, and
 * onInterceptTouchEvent starts Scroller animations that computeScroll applies frame by frame.
 * setView and setNeedScroll(true) must both be called before any sliding happens.
 */
package com.tellalor.qingcangtu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

public class ScrollToTopView extends ViewGroup {

	private boolean isNeedScroll = false;
	private View mAdapterView;
	private View scrollView;

	private Scroller scroller;
	private boolean isPull = true;
	private boolean isShowView = true;
	private int mLastY, mLastX;

	public ScrollToTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public ScrollToTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		// The first child added becomes the header whose height sets the scroll distance.
		if (getChildCount() == 0) {
			scrollView = child;
		}
		super.addView(child, index, params);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Scrolls only vertically; invalidate keeps computeScroll running until the Scroller
			// finishes.
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int currentY = (int) ev.getY();
		int currentX = (int) ev.getX();
		int offsetY = 0;
		int offsetX = 0;
		int scrollHeight = 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = currentY;
			mLastX = currentX;
			break;
		case MotionEvent.ACTION_MOVE: {
			// Offsets are measured from the down point, not the previous move. scrollHeight is
			// read only on moves, so a down event never starts a scroll.
			offsetY = currentY - mLastY;
			offsetX = currentX - mLastX;
			scrollHeight = scrollView.getHeight();
			break;
		}
		case MotionEvent.ACTION_UP:

			break;
		}

		if (mAdapterView != null && isNeedScroll) {

			if (mAdapterView instanceof AdapterView<?>) {

				// The list counts as at the top when its first item is position 0 and its top is
				// within 8 px of the top padding.
				int     offset=8;
			
				AdapterView<?> adapterView = (AdapterView<?>) mAdapterView;
				View firstView = adapterView.getChildAt(0);
				if (firstView == null)
					return false;
				int firstViewTop = firstView.getTop();
				int listPadding = adapterView.getPaddingTop();


				if (adapterView.getChildCount() != 0) {

					if (adapterView.getFirstVisiblePosition() == 0
							&& Math.abs(firstViewTop - listPadding) <= offset) {// 列表位于顶部

						// Pulling down at least 10 px at the top while the header is hidden
						// animates from its height back to 0 over 500 ms.
						if (offsetY > 0 && !isShowView && Math.abs(offsetY)>= 10) {
							ScrollToTopView.this.scroller.startScroll(0,
									scrollHeight, 0, -scrollHeight, 500);
							isShowView = true;
							invalidate();
							return true;
						} else if (offsetY > 0 && isShowView &&!isPull) {
							return true;
						}
					}
						// Swiping up at least 10 px, more vertically than horizontally, hides the
						// header by scrolling its full height over 500 ms, wherever the list is.
						if (offsetY < 0 && isShowView && Math.abs(offsetY)>= 10&&Math.abs(offsetY)>Math.abs(offsetX)) {
							ScrollToTopView.this.scroller.startScroll(0, 0, 0,
									scrollHeight, 500);
							isShowView = false;
							invalidate();
							return true;
						}
					

				}
				
				
				// Clearly horizontal moves over 10 px are left to the children.
				if(Math.abs(offsetX)>Math.abs(offsetY)&&Math.abs(offsetX)>10){
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int currentY = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			child.layout(0, currentY, childWidth, currentY + childHeight);

			currentY += childHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes straight from the spec; height is the sum of the children's, e.g. a 200 px
		// header over a 1600 px list measures 1800 px.
		int subViewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int subViewHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View subView = getChildAt(i);
			measureChild(subView, widthMeasureSpec, heightMeasureSpec);
			subViewHeight += subView.getMeasuredHeight();
		}
		setMeasuredDimension(subViewWidth, subViewHeight);
	}

	public void setAdapterIsPull(boolean i) {
		this.isPull = i;
	}

	public void setNeedScroll(boolean is) {
		this.isNeedScroll = is;
	}

	public void setView(AdapterView<?> adapterView) {
		mAdapterView = adapterView;
	}
}
