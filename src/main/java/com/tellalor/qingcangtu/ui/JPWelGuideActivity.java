/*
 * Shows guide images in a swipeable pager. When launched as a guide, a leftward swipe on the last
 * image opens the main tab screen and closes this one. The pager listener keeps isLastImg current.
 * dispatchTouchEvent uses that flag, plus the touch-down position, to spot the exit swipe before
 * the pager gets the event. The inner adapter inflates one image page per drawable.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.ui.manager.BaseActivity;

public class JPWelGuideActivity extends BaseActivity {
	/**
	 * Array order is page order; the exit swipe works only on the last entry.
	 */
	private int[] images = { R.drawable.guide1, R.drawable.guide2 };

	private ViewPager pager;
	private int mLastX;
	private int mLastY;
	private boolean isGuide = true;
	private boolean isLastImg = false;
	/**
	 * A single swipe produces many ACTION_MOVE events, so this flag stops the main screen from
	 * being started more than once.
	 */
	private boolean started = false;

	public static void startWelGuideAct(Activity activity,boolean isGuide){
		Intent intent=new Intent(activity,JPWelGuideActivity.class);
		intent.putExtra("isGuide", isGuide);
		activity.startActivity(intent);
	}

	/**
	 * Sees every touch before the pager. This lets the swipe past the last page be caught even
	 * though the pager cannot scroll further. The event is always passed on afterwards.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		int y = (int) event.getY();// 触摸时Y坐标
		int x = (int) event.getX();// 触摸时X坐标
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Deltas are measured from the ACTION_DOWN point, not the previous move. For example,
			// down at (500,300) and move to (380,320) gives deltaX -120 and deltaY 20, which is a
			// leftward, mostly horizontal swipe.
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// A horizontal swipe to the left on the last page opens the main screen
			if (isLastImg) {
				if (deltaX < 0 && Math.abs(deltaX) > Math.abs(deltaY)
						&& isGuide && !started) {
					started = true;
					MainTabActivity.startMainTabAct(JPWelGuideActivity.this);
					JPWelGuideActivity.this.finish();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mLastX = x;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_welcome_guide);

		pager = (ViewPager) findViewById(R.id.pager);

		Intent i=getIntent();
		if(i!=null){
			// Defaults to false when the extra is missing, which turns the exit swipe off.
			isGuide=i.getBooleanExtra("isGuide", false);
		}
		pager.setAdapter(new ImagePagerAdapter(images));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// isLastImg changes only on page selection, so it is false on the first page. With
				// two images, selecting position 1 sets it.
				isLastImg = false;
				if (position == images.length - 1) {
					isLastImg = true;
				}

			}

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private int[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(int[] images) {
			this.images = images;
			this.inflater = JPWelGuideActivity.this.getLayoutInflater();
		}

		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return this.images.length;
		}

		public Object instantiateItem(ViewGroup container,
				final int position) {
			View page = this.inflater.inflate(
					R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			imageView.setBackgroundResource(images[position]);
			// Each page is added here and removed again in destroyItem.
			container.addView(page, 0);
			return page;
		}

		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view.equals(object);
		}

		public void restoreState(Parcelable state,
				ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}
}
