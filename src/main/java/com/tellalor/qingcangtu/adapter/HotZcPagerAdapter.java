/*
 * Turns a list of fragments into ViewPager pages: the first time a page is needed, its fragment is
 * added to the given FragmentManager and the fragment's view is placed in the pager. That view is
 * the page key, matched by identity in isViewFromObject. destroyItem only detaches the view, so
 * the fragment stays added and is reused on the next instantiateItem.
 */
package com.tellalor.qingcangtu.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tellalor.qingcangtu.ui.manager.BaseFragment;

import java.util.List;

public class HotZcPagerAdapter extends PagerAdapter {
	private List<BaseFragment> fragments;
	private FragmentManager manager;

	public HotZcPagerAdapter(FragmentManager manager,
			List<BaseFragment> fragments) {
		this.fragments = fragments;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(fragments.get(position).getView());
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages.
		return POSITION_NONE;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseFragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(fragment, fragment.getClass().getSimpleName());
			transaction.commitAllowingStateLoss();
			manager.executePendingTransactions();
		}
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment.getView();
	}
}
