/*
 * Shows a five-page swipeable pager with one JPHotZcDetailFragment per entry of zctagList, and a
 * row of tappable weekday titles above it. Pages and titles share one index: swiping calls
 * setTitleAttribute to highlight the matching title, and tapping a title highlights it and scrolls
 * the pager. The list of visited indexes means a swipe asks a page for data only on its first
 * visit. toZcDetail lets a caller jump to a tag's page with a given znid.
 */
package com.tellalor.qingcangtu.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.adapter.HotZcPagerAdapter;
import com.tellalor.qingcangtu.ui.fragment.JPHotZcDetailFragment;
import com.tellalor.qingcangtu.ui.manager.BaseActivity;
import com.tellalor.qingcangtu.ui.manager.BaseFragment;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class JPHotZcDetailAct extends BaseActivity {
	
	@ViewInject(id = R.id.jp_zc_list)
	ViewPager mViewPager;
	
	@ViewInject(id = R.id.jp_zc_weekLy)
	LinearLayout titleLayout;
	
	private Context mContext;
	private List<BaseFragment> mFragments;
	private int index = 0;
	/**
	 * Indexes of pages that have already been asked for data; checked by onPageSelected and filled
	 * by onCreate and toZcDetail.
	 */
	private ArrayList<Integer> list;
	
	private String[] titleList = new String[] { "星期一", "星期二", "星期三",
			"星期四", "星期五" };
	
	/**
	 * Parallel to titleList: the tag at position i belongs to page i and is passed to that page's
	 * fragment and its requests.
	 */
	private String[] zctagList = new String[] { "shishang", "muying", "jujia",
			"meishi", "wenyu" };
	
	@Override
	public void onBackPressed() {
		// Back is handled by the parent activity when embedded in one; on its own back is ignored.
		if (getParent() != null) {
			getParent().onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_zc_detail_pager);
		
		getTitleBar().showText(R.string.hot_zc_title);
		getTitleBar().setBackBtn(false);
		
		mContext = this;
		mFragments = new ArrayList<BaseFragment>();
		
		for (int i = 0; i < titleList.length; i++) {
			JPHotZcDetailFragment fragment = new JPHotZcDetailFragment(zctagList[i]);
			mFragments.add(fragment);
		}
		list = new ArrayList<Integer>();
		mViewPager.setAdapter(new HotZcPagerAdapter(getSupportFragmentManager(), mFragments));

		// With five pages, a limit of 5 keeps every fragment alive, so pages already loaded are
		// not rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(5);
		// The starting page is the value from JPUtils.getWeekOfDate minus one; it must fall in 0
		// to 4 to match a page.
		index = JPUtils.getWeekOfDate(System.currentTimeMillis()) - 1;
		mViewPager.setCurrentItem(index);
		// The starting page is marked visited here, and it sends no request through sendRequest.
		list.add(index);
		
		// Registered after setCurrentItem, so the initial selection does not reach this listener.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				index = position;
				setTitleAttribute(index);
				
				// Request a page's data only the first time it is shown
				if (list != null && !list.contains(index)) {
					list.add(index);
					sendRequest(index, 0);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		for (int i = 0; i < titleList.length; i++) {
			View titleView = getLayoutInflater().inflate(R.layout.jp_zc_title, null);
			// The Integer tag is what MyClickListener turns back into the page index.
			titleView.setTag(i);
			titleView.setOnClickListener(new MyClickListener());
			
			TextView titleText = (TextView) titleView.findViewById(R.id.zc_title);
			titleText.setText(titleList[i]);
			if (i == index) {
				titleText.setTextColor(getResources().getColor(R.color.zc_title_content_s));
				titleText.setBackgroundResource(R.drawable.zc_title_content_bg);
			} else {
				titleText.setTextColor(getResources().getColor(R.color.zc_title_content));
				titleText.setBackgroundDrawable(null);
			}
			titleLayout.addView(titleView);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			// Each title gets an equal share of the screen width, for example 1080 / 5 = 216
			// pixels.
			params.width = JPUtils.getWidth(mContext) / titleList.length;
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			titleView.setLayoutParams(params);
		}
		
	}
	
	/**
	 * Asks the fragment at index to load data for its tag with znId; an index past the last page
	 * is ignored.
	 */
	public void sendRequest(int index, int znId) {
		if (index < mFragments.size()) {
			BaseFragment fragment = mFragments.get(index);
			if (fragment != null) {
				fragment.requset(zctagList[index], znId);
			}
		}
	}
	
	class MyClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			if (view.getTag() != null) {
				// The tag is the Integer set in onCreate, so toString and parseInt give back the
				// same index.
				int i = Integer.parseInt(view.getTag().toString());
				setTitleAttribute(i);
				mViewPager.setCurrentItem(i, true);
			}
		}
	}
	
	public void setTitleAttribute(int index) {
		if (titleLayout != null) {
			for (int i = 0; i < titleLayout.getChildCount(); i++) {
				// Each child is cast to RelativeLayout, so the root of the jp_zc_title layout must
				// be one.
				RelativeLayout titleItem = (RelativeLayout) titleLayout.getChildAt(i);
				if (titleItem.getChildAt(0) instanceof TextView) {
					TextView title = (TextView) titleItem.getChildAt(0);
					if (i != index) {
						title.setTextColor(getResources().getColor(R.color.zc_title_content));
						title.setBackgroundDrawable(null);
					} else {
						title.setTextColor(getResources().getColor(R.color.zc_title_content_s));
						title.setBackgroundResource(R.drawable.zc_title_content_bg);
					}
				}
			}
		}
	}
	
	/**
	 * Finds the page whose tag equals tag, loads it with znid and shows it; a tag that matches
	 * nothing changes nothing.
	 */
	public void toZcDetail(String tag, int znid) {
		JPLog.i(TAG, "hot_detail zctag:" + tag + ", znid:" + znid);
		for (int i = 0; i < zctagList.length; i++) {
			if (zctagList[i].equals(tag)) {
				sendRequest(i, znid);
				// Marked as visited, so the page change sends no second request
				list.add(i);
				mViewPager.setCurrentItem(i);
			}
		}
	}
}
