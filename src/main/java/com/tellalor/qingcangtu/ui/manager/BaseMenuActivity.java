/*
 * Sets up a sliding left menu. On a fresh start onCreate places a LeftMenuFragment in menu_frame,
 * and on a restore it reuses the fragment the manager recreated; it then styles the SlidingMenu.
 * It also replaces the static ds and loads prefs.
 */
package com.tellalor.qingcangtu.ui.manager;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.ui.fragment.LeftMenuFragment;
import com.tellalor.qingcangtu.util.JPApiPrefs;
import com.tellalor.qingcangtu.util.JPUtils;

/**
 * @note Activity 用来处理左侧菜单视图
 */
public class BaseMenuActivity extends SlidingFragmentActivity {

	protected BaseFragment mFrag;
	protected JPApiPrefs prefs;
	public static DataSources ds;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ds = new DataSources();
		prefs = JPApiPrefs.getInstance(this);
		// set the behind view
		setBehindContentView(R.layout.menu_frame);
		// On a restore the manager has already re-added the fragment, so it is fetched instead of
		// added twice; the cast requires it to be a BaseFragment.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new LeftMenuFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (BaseFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// The offset is 35% of JPUtils.getWidth; for example, a width of 1080 gives (int) 378.0 =
		// 378 px.
		sm.setBehindOffset((int) (0.35 * JPUtils.getWidth(this)));
		sm.setFadeDegree(0.35f);
		// Full-screen touch mode lets a swipe anywhere on the content open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

}
