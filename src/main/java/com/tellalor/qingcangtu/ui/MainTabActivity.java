/*
 * Hosts four tabbed screens inside a TabHost backed by a LocalActivityManager, under a sliding
 * menu: three JPListActivity lists, each given a different JPClassesBean, and a JPUserActivity.
 * onCreate builds the tabs, turns push on or off from the stored setting, and copies saved login
 * state into JPAPP through prepareData. It then auto-logs in and runs a version check, which runs
 * again after the login reply. The static mTabHost and mLocalActivityManager, together with the
 * currentTab index, let the activity forward tab selection, resume, activity results and tab-bar
 * visibility to the embedded activity now shown, when that activity implements the matching
 * listener interface. Vertical drags slide the tab bar in and out.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tellalor.qingcangtu.bean.JPClassesBean;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.listener.OnActivityResultListener;
import com.tellalor.qingcangtu.listener.OnBackToTopBtnListener;
import com.tellalor.qingcangtu.listener.OnFragmentTouchListener;
import com.tellalor.qingcangtu.listener.OnResumeListener;
import com.tellalor.qingcangtu.listener.OnTabSelectedListener;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.ui.manager.BaseMenuActivity;
import com.tellalor.qingcangtu.util.JPApiPrefs;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUmeng;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.util.JPVersionCheckUtil;
import com.tellalor.qingcangtu.util.JPushSetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class MainTabActivity extends BaseMenuActivity {

	/**
	 * Static, so it always holds the TabHost of the most recently created instance; onCreate
	 * reassigns it.
	 */
	public static TabHost mTabHost;
	/**
	 * Index into tabTag and uMengId. It starts at 0, or 3 when update_noti is set, is updated by
	 * the tab-change listener, and is read by every forwarding method.
	 */
	private int currentTab = 0;
	private int mLastY;
	private int mLastX;
	public TabWidget mTabWidget;
	/**
	 * Tab ids in the order init adds them. The same strings are the ids used to look up the
	 * embedded activities, so the order must match init, getTabItemView and uMengId.
	 */
	public static String[] tabTag = { "天天清仓", "九块九", "十九块九", "个人中心" };
	public static LocalActivityManager mLocalActivityManager;
	private Context mContext;

	/**
	 * Every touch event is passed to these listeners before the tab-bar swipe logic runs.
	 */
	private ArrayList<OnFragmentTouchListener> onTouchListeners = new ArrayList<OnFragmentTouchListener>();

	private LayoutInflater layoutInflater;
	private TextView tabImg;
	private ImageView tabNotice;

	/**
	 * Tracks whether the tab bar is visible, so each show or hide animation runs once per change
	 * of direction and not on every move event.
	 */
	public boolean tabMenuShowed = true;
	private ArrayList<ImageView> list;
	private boolean showTomNotice;
	/**
	 * Index of the tab whose indicator gets a custom click handler in init and whose notice dot
	 * that handler hides.
	 */
	private int tomorrowTag = 3;

	/**
	 * Static and read from the launching intent in onCreate; when true, init opens tab 3 instead
	 * of tab 0.
	 */
	public static boolean update_noti = false;
	/**
	 * Statistics event names sent on tab change, indexed like tabTag.
	 */
	public String[] uMengId = new String[] { "Zhekou", "Jiu", "Tomorrow",
			"Me" };

	/**
	 * Must run after mTabHost.setup and after list and layoutInflater exist, because
	 * getTabItemView adds to list and inflates with layoutInflater.
	 */
	private void init() {
		TabHost.TabSpec spec1 = mTabHost
				.newTabSpec(tabTag[0])
				.setIndicator(getTabItemView(0))
				.setContent(
						new Intent(this, JPListActivity.class).putExtra(
								"class", new JPClassesBean("qing", "天天清仓", 0)));
		mTabHost.addTab(spec1);

		TabHost.TabSpec spec3 = mTabHost
				.newTabSpec(tabTag[1])
				.setIndicator(getTabItemView(1))
				.setContent(
						new Intent(this, JPListActivity.class).putExtra(
								"class", new JPClassesBean("all", "九块九", 0)));
		mTabHost.addTab(spec3);

		TabHost.TabSpec spec4 = mTabHost
				.newTabSpec(tabTag[2])
				.setIndicator(getTabItemView(2))
				.setContent(
						new Intent(this, JPListActivity.class).putExtra(
								"class",
								new JPClassesBean("shijiu", "十九块九", 0)));
		mTabHost.addTab(spec4);
		final TabHost.TabSpec spec5 = mTabHost
				.newTabSpec(tabTag[3])
				.setIndicator(getTabItemView(3))
				.setContent(
						new Intent(this, JPUserActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
		mTabHost.addTab(spec5);
		if (update_noti) {
			currentTab = 3;
		}
		mTabHost.setCurrentTab(currentTab);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Finds the index of the selected tab id. The switch lets the sliding menu be
				// swiped open anywhere only on tab 1 and disables swiping on the other tabs.
				for (int i = 0; i < tabTag.length; i++) {
					if (tabTag[i].equalsIgnoreCase(tabId)) {
						currentTab = i;
					}
					switch (currentTab) {
					case 0:
						getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
						break;
					case 1:
						getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						break;
					case 2:
						getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
						break;
					case 3:
						getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
						break;
					default:
						break;
					}
				}

				// Tells the newly shown embedded activity that it was selected.
				Activity pre = mLocalActivityManager
						.getActivity(tabTag[currentTab]);

				if (null != pre && pre instanceof OnTabSelectedListener) {
					((OnTabSelectedListener) pre).onTabSelected();
				}
				JPUmeng.setUmengEvent(mContext, uMengId[currentTab]);
			}
		});

		mTabWidget = mTabHost.getTabWidget();

		// A click listener set on an indicator replaces the TabWidget's own handling, so the
		// handler must call setCurrentTab itself.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {

			if (i == tomorrowTag) {

				currentTab = mTabHost.getCurrentTab();
				mTabWidget.getChildAt(tomorrowTag).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								mTabHost.setCurrentTab(tomorrowTag);

								// Hides the notice dot and stores the click time in prefs when a
								// notice was shown.
								if (showTomNotice) {
									showTomNotice = false;
									list.get(tomorrowTag).setVisibility(
											View.GONE);
									prefs.setClickTomorrowTime(System
											.currentTimeMillis());
								}

							}
						});
			}
		}
		// showAnima slides the bar up from one own height below into place, and hideAnima does the
		// reverse; each takes 500 ms.
		showAnima = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		showAnima.setDuration(500);

		hideAnima = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		hideAnima.setDuration(500);

	}

	private Animation showAnima;
	private Animation hideAnima;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_main_tab);
		mContext = this;
		Intent intent = getIntent();
		if (intent != null) {
			update_noti = intent.getBooleanExtra("update_noti", false);
		}

		layoutInflater = LayoutInflater.from(mContext);
		ds = new DataSources();
		list = new ArrayList<ImageView>();
		mTabHost = (TabHost) findViewById(R.id.jp_main_tabhost);
		// Passing false keeps all embedded activities alive at once. The manager must receive
		// dispatchCreate and be handed to setup before init adds tabs whose content is an Intent.
		mLocalActivityManager = new LocalActivityManager(this, false);
		mLocalActivityManager.dispatchCreate(savedInstanceState);

		mTabHost.setup(mLocalActivityManager);
		init();
		// 极光推送初始化
		JPAPP.isPushMsg = prefs.isPushMsg();
		JPushSetUtil.initJPush(getApplicationContext());
		// 设置推送是否开启
		if (JPAPP.isPushMsg) {
			// 开启推送
			JPushSetUtil.resumeJPush(getApplicationContext());
		} else {
			// 关闭推送
			JPushSetUtil.stopJPush(getApplicationContext());
		}
		// Runs before the auto-login check, since JPAPP.isLogin and md5pass are filled here.
		prepareData();
		// Skips auto-login when the stored md5pass equals the literal "thirdLoginPass".
		if (JPAPP.isLogin && !JPAPP.md5pass.equals("thirdLoginPass")) {// 自动登录
			loginData();
		}
		new JPVersionCheckUtil(this).checkVerData(ds, false);
	}

	/**
	 * Posts the stored username and md5pass to the login endpoint, with the app version name added
	 * to the url.
	 */
	private void loginData() {
		String url = "index&m=app&a=login&ver=" + JPUtils.getVerName(mContext);
		AjaxParams params = new AjaxParams();
		params.put("username", JPAPP.username);
		params.put("password", JPAPP.md5pass);
		ds.postDemoWebData(url, params, new AjaxCallBackProxy<String>(
				findViewById(R.id.loading)) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					View.OnClickListener onRetry, int loadingViewHeight) {
				// The version check still runs when the login request fails.
				new JPVersionCheckUtil(MainTabActivity.this).checkVerData(ds,
						false);
			}

			@Override
			public void onSuccess(String jsonData) {
				loadSuccessed();
				new JPVersionCheckUtil(MainTabActivity.this).checkVerData(ds,
						false);
				/* 处理登录结构 */
				JPLog.print("自动登录");
				// Code 1001 saves the returned user fields, sets the push alias and tags, and
				// refreshes the current tab. Any other code logs the user out. A code that is not
				// numeric would make parseInt throw NumberFormatException.
				if (!jsonData.equals("")) {
					// 使用JPCommenJson类对json进行第一次解析，从中抽取code和data
					Map<String, Object> maps = JPCommenJson
							.parseCommenJson(jsonData.toString());
					// An empty parse result leaves the login state unchanged.
					if (maps.size() == 0) {
					} else {
						// 获取code代码
						String returnCode = (String) maps.get("code");
						// 登录成功之后，要把返回的data部分以map形式取出
						HashMap<String, String> map = (HashMap<String, String>) maps
								.get("data");
						int Code = Integer.parseInt(returnCode);// 将string转换为int
						switch (Code) {
						case 1001:
							JPUtils.loginUtil(mContext, map.get("uid"),
									map.get("username"), map.get("token"),
									map.get("user_pic"), JPAPP.md5pass,
									map.get("hassign"), map.get("juandou"));
							JPushSetUtil.setAliasAndTags(mContext,
									JPAPP.isLogin);
							// 更新界面
							Activity pre = mLocalActivityManager
									.getActivity(tabTag[currentTab]);

							if (null != pre
									&& pre instanceof OnTabSelectedListener) {
								((OnTabSelectedListener) pre).onTabSelected();
							}
							break;
						default:
							JPUtils.exitLogin(mContext);
							break;
						}
					}
				}
			}
		});

	}

	/**
	 * Copies the persisted login fields into the JPAPP globals.
	 */
	private void prepareData() {
		JPApiPrefs prefs = JPApiPrefs.getInstance(mContext);
		JPAPP.isLogin = prefs.isLogin();
		JPAPP.uid = prefs.getUid();
		JPAPP.username = prefs.getUserName();
		JPAPP.token = prefs.getToken();
		JPAPP.avatarUrl = prefs.getAvatarUrl();
		JPAPP.md5pass = prefs.getMd5pass();
		JPAPP.jdCount = prefs.getJDcount();
	}

	public static void startMainTabAct(Activity activity) {
		Intent activityIntent = new Intent(activity, MainTabActivity.class);
		activity.startActivity(activityIntent);
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK so it can be called from a Context that is not an Activity, and
	 * passes update_noti through to onCreate.
	 */
	public static void startMainTabAct(Context context, boolean updata_noti) {
		Intent activityIntent = new Intent(context, MainTabActivity.class);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntent.putExtra("update_noti", updata_noti);
		context.startActivity(activityIntent);
	}

	public void registerOnFragmentTouchListener(OnFragmentTouchListener listener) {
		onTouchListeners.add(listener);
	}

	public void unregisterOnFragmentTouchListener(
			OnFragmentTouchListener listener) {
		onTouchListeners.remove(listener);
	}

	/**
	 * On ACTION_DOWN it records the touch point. On ACTION_MOVE a drag counts when the vertical
	 * distance beats the horizontal one and is over 10 px, and the sliding menu is closed.
	 * Example: down at y=300, then a move at y=280 gives dis_y=-20, which hides the bar and sets
	 * mLastY to 280, so the next move is measured from 280. Downward drags show the bar. The event
	 * always goes on to super, so child views still receive it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Iterator<OnFragmentTouchListener> iterator = onTouchListeners
				.iterator();
		while (iterator.hasNext()) {
			iterator.next().onFragmentTouch(ev);
		}
		if (!iterator.hasNext()) {
			int y = (int) ev.getY();
			int x = (int) ev.getX();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = y;
				mLastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				int dis_y = y - mLastY;
				int dis_x = x - mLastX;
				if (Math.abs(dis_y) > Math.abs(dis_x) && Math.abs(dis_y) > 10) {
					if (currentTab != 4) {
						if (!getSlidingMenu().isMenuShowing()) {
							if (dis_y > 0) {
								mLastY = (mLastY + Math.abs(dis_y));
								if (!tabMenuShowed) {
									tabMenuShowed = true;
									mTabWidget.startAnimation(showAnima);
									mTabWidget.setVisibility(View.VISIBLE);
								}
							} else {
								mLastY = (mLastY - Math.abs(dis_y));
								if (tabMenuShowed) {
									tabMenuShowed = false;
									mTabWidget.startAnimation(hideAnima);
									mTabWidget.setVisibility(View.GONE);
								}
							}
							// Tells the current tab whether the tab bar is now shown, through
							// backToTopBtn.
							Activity pre = mLocalActivityManager
									.getActivity(tabTag[currentTab]);

							if (null != pre
									&& pre instanceof OnBackToTopBtnListener) {
								((OnBackToTopBtnListener) pre)
										.backToTopBtn(mTabWidget.isShown() ? true
												: false);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Inflates one tab indicator and appends its notice ImageView to list. list index equals tab
	 * index only while this is called once for each index from 0 to 3 in order, as init does. The
	 * tabImg and tabNotice fields are overwritten on every call.
	 */
	public View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		tabImg = (TextView) view.findViewById(R.id.tab_item_textview);
		tabNotice = (ImageView) view.findViewById(R.id.tab_notice);
		list.add(tabNotice);
		switch (index) {
		case 0:
			tabImg.setText("天天清仓");
			Drawable drawable0 = getResources().getDrawable(
					R.drawable.tab_bottom_zhe);
			tabImg.setCompoundDrawablesWithIntrinsicBounds(null, drawable0,
					null, null);
			break;
		case 1:
			tabImg.setText("九块九");
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.tab_bottom_jiu);
			tabImg.setCompoundDrawablesWithIntrinsicBounds(null, drawable1,
					null, null);
			break;

		case 2:
			tabImg.setText("十九块九");
			Drawable drawable2 = getResources().getDrawable(
					R.drawable.tab_bottom_tomorrow);
			tabImg.setCompoundDrawablesWithIntrinsicBounds(null, drawable2,
					null, null);
			break;
		case 3:
			tabImg.setText("个人中心");
			Drawable drawable3 = getResources().getDrawable(
					R.drawable.tab_bottom_me);
			tabImg.setCompoundDrawablesWithIntrinsicBounds(null, drawable3,
					null, null);
			break;
		}
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the embedded activity of the current tab.
		Activity pre = mLocalActivityManager.getActivity(tabTag[currentTab]);
		if (null != pre && pre instanceof OnActivityResultListener) {
			((OnActivityResultListener) pre).onTabActivityResult(requestCode,
					resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// From any other tab, Back returns to tab 0. On tab 0 it closes an open sliding menu, and
		// otherwise shows the exit dialog.
		if (currentTab != 0) {
			mTabHost.setCurrentTab(0);
			return;
		}
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().toggle(false);
		} else {
			try {
				JPUtils.showExitDialog(this);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the resume on to the current tab's embedded activity.
		Activity pre = mLocalActivityManager.getActivity(tabTag[currentTab]);
		if (null != pre && pre instanceof OnResumeListener) {
			((OnResumeListener) pre).onTabResume();
		}
	}
}
