/*
 * ViewPager that takes over a gesture as soon as it is clearly horizontal, so children such as
 * vertical lists keep vertical drags. The down position is recorded and each move is compared
 * against it.
 */
package com.tellalor.qingcangtu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * @desc 自定义ViewPager：明显的横向滑动由ViewPager拦截
 */
public class JPViewPager extends ViewPager {

	public JPViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JPViewPager(Context context) {
		super(context, null);
	}

	private int startY;
	private int startX;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int moveY = (int) ev.getY();
		int moveX = (int) ev.getX();
		boolean flag = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startY = moveY;
			startX = moveX;
			flag = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			int offestY = Math.abs(startY - moveY);
			int offestX = Math.abs(startX - moveX);
			// Intercepts when horizontal travel is at least the vertical and over 10 px, e.g. 15
			// px across and 5 px down; 8 px across falls back to ViewPager's own decision.
			if (offestX >= offestY)// 过滤掉上下滑动
			{
				if (offestX > 10)// 容差
				{
					flag = true;
					break;
				}
			}
			flag = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			// Resets the origin, then falls through to let ViewPager decide.
			startY=startX=0;
		default:
			flag = super.onInterceptTouchEvent(ev);
		}
		return flag;
	}
}
