/*
 * Shows a paged grid of goods fetched from a web service, with pull-down refresh reloading page
 * one and pull-up loading the next page, plus a banner that downloads and installs an apk. init
 * wires the views and requests page one; getData builds the query from the static page and class
 * fields, and its callback either replaces the adapter (page one) or appends rows (later pages).
 * endlist is set when a page returns fewer than 20 rows or a non-success code, and it stops
 * further footer loads until fresh resets it. mHandler receives download progress messages and
 * launches the installer when the download finishes.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.tellalor.qingcangtu.adapter.JPZheListAdapter;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.listener.OnTabSelectedListener;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.ui.manager.BaseActivity;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUmeng;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.util.JPVersionCheckUtil;
import com.tellalor.qingcangtu.view.PullToRefreshView;
import com.tellalor.qingcangtu.view.ScrollToTopView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class JPZheListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, OnTabSelectedListener{
	private static final String JP_VERNAME = "2.2.3";
	private static Context mContext;

	/**
	 * Static, so shared by all instances of this activity; once true, onFooterRefresh skips
	 * further requests.
	 */
	private static boolean endlist;

	@ViewInject(id =R.id.jp_zhe_progressbarText)
	private TextView	proBarText;
	@ViewInject(id =R.id.jp_zhekou_titleLy)
	private RelativeLayout titleLy;
	@ViewInject(id =R.id.jp_zhekou_content)
	private TextView adTitle;
	@ViewInject(id =R.id.jp_zhe_progressbar)
	private ProgressBar probar;
	private boolean apkIsOk = false;
	private String  apkSize = "0";
	private String downUrl = "";
	/**
	 * Guards the banner click so only one downApk runs at a time; mHandler message 2 clears it.
	 */
	private boolean isDownning = false;

	private PullToRefreshView mPullToRefreshView;
	private ScrollToTopView mScrollToTopView;
	private ArrayList<Map<String,Object>> goodsList;
	private JPZheListAdapter adapter;
	private GridView mListView;
	private TextView noListText;

	/**
	 * One-based page index that getData reads when building the URL; static like endlist and
	 * mClasses.
	 */
	private static int page;
	private static String mClasses = "zhe";
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Logs a download event only when the app is not yet installed, then starts a download
		// unless one is already running.
		case R.id.jp_zhekou_titleLy:
			apkIsOk = JPUtils.apkIsInstall(mContext);
			if(!apkIsOk){
				JPUmeng.onEvent(mContext, "jpapp_zhe_down");
			}
			if(!isDownning){
				isDownning = true;
				JPVersionCheckUtil.downApk(this, mHandler, downUrl);
			}
			break;

		default:

		}
		// Runs for every click, whatever the view id.
		JPUmeng.onEvent(mContext, "jpapp_zhe_start");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_zhe);
		
		getTitleBar().showText(R.string.title_jp_zhekou);
		getTitleBar().setBackBtn(false);
		
		// Must be set before init, since getData and its callbacks read mContext.
		mContext = this;
		init();
	}

	private void init(){

		mScrollToTopView = (ScrollToTopView) findViewById(R.id.scrollToTopView);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        mListView = (GridView)findViewById(R.id.jp_zhe_list);
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,pauseOnScroll,pauseOnFling));

        mScrollToTopView.setView(mListView);
        mScrollToTopView.setNeedScroll(true);


        noListText = (TextView)findViewById(R.id.jp_zhe_nonelist);
		noListText.setVisibility(View.GONE);
		// The static paging state is reset here because another instance may have left page or
		// endlist changed.
		mClasses = "zhe";
		page = 1;
		endlist = false;
		getData(page,mClasses);

		setContent();
	}

	@SuppressWarnings("unchecked")
	private void getData(Integer pTag,String classes) {
		String text = null;
		// A first-page request clears the end marker on the pull view so footer loading can
		// resume.
		if(pTag == 1){
			mPullToRefreshView.unEnd();
		}
		// The URL reads the static page field, not pTag, so callers must set page before calling.
		text = "index&m=app&a=jiu&class="+classes+"&page="+ page
				+ "&ver="+JPUtils.getVerName(mContext);

		ds.getDemoWebData(text, new AjaxCallBackProxy<String>(this.findViewById(R.id.loading)){
			
			@Override
			public void onSuccess(String t) {
				JPLog.i(TAG, "zhekou onSuccess t = " + t);
				loadSuccessed();

				// An empty body reports a failure only when the network is also down; either way
				// it still falls through to parsing.
				if(t.toString().equals("")){
					if(!JPUtils.isNetWorkAvailable(mContext)){
						loadFailed("服务端返回数据为空");
					}
				}else if (page == 1) {
					noListText.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				// Ends the footer spinner for any later page, whatever the outcome below.
				if (page > 1) {
					mPullToRefreshView.onFooterRefreshComplete();
				}

				Map<String, Object> resultMap = JPCommenJson.parseClassesList(t.toString());
				if (resultMap == null || resultMap.size() == 0) {
					noListText.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.GONE);
				}

				if (resultMap != null && resultMap.size() > 0) {
					String code = (String) resultMap.get("code");
					String msg = (String) resultMap.get("msg");
					// Code "1001" carries a data list; page one builds a new adapter over it,
					// while later pages append through the existing adapter, which must already
					// exist from an earlier page one.
					if (code.equals("1001")) {
						ArrayList<Map<String, Object>> resultList = (ArrayList<Map<String, Object>>) resultMap
								.get("data");
						if (resultList != null && resultList.size() != 0) {
							noListText.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
							if (page == 1) {
								goodsList = resultList;

								initListView(goodsList);
							}
							// Fewer than 20 rows marks the last page; for example, a 20-row page
							// keeps endlist false and a 7-row page sets it true.
							if (resultList.size() < 20) {
								endlist = true;
							}
							if (page > 1) {
								addMoreList(resultList);
								adapter.notifyDataSetChanged();
								// Scrolls the grid by 50 dp converted to pixels, with zero
								// duration, after the new rows are appended.
								mListView.smoothScrollBy(JPUtils.dip2px(mContext,50), 0);
							}
						}
					} else if(code.equals("1000")){
						endlist = true;
						// Past the last page the grid stays; only an empty first page shows the text.
						if (page == 1) {
							mPullToRefreshView.setVisibility(View.GONE);
							setNoListText();
						}
					}else {
						JPUtils.showShort("数据获取错误：" + msg,mContext);
						endlist = true;
						if (page == 1) {
							mPullToRefreshView.setVisibility(View.GONE);
							setNoListText();
						}
					}
					JPLog.i(TAG, "endList = " + endlist);
					// Reached only with a non-empty parsed map, so an empty or unparsable response
					// leaves endlist and the end marker unchanged.
					if (endlist == true) {
						mPullToRefreshView.isEnd();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					View.OnClickListener onClick, int dRes) {
				JPLog.i(TAG, "onFailure strMsg = " + strMsg);
				// On failure the grid is hidden and the base callback receives a retry action that
				// calls fresh, restarting from page one.
				mPullToRefreshView.setVisibility(View.GONE);
				if (page > 1) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				super.onFailure(t, errorNo, "点击屏幕刷新",
						new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fresh();
					}
				}, R.drawable.refresh_btn);
			}
		});
	}

	/**
	 * Chooses the empty-list message by the current class: "tomorrow" gets its own text, every
	 * other class gets the generic one.
	 */
	private void setNoListText() {
		noListText.setVisibility(View.VISIBLE);
		if (mClasses.equals("tomorrow")) {
			noListText.setText(mContext.getResources().getString(R.string.no_tomorrow_notice));
		} else {
			noListText.setText(mContext.getResources().getString(R.string.no_sort_notice));
		}
	}

	
	private void addMoreList(ArrayList<Map<String, Object>> moreList) {
		for (int i = 0; i < moreList.size(); i++) {
			adapter.addMore(moreList.get(i));
		}
	}

	protected void setListAdapter(BaseAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	/**
	 * Called only for page one; it replaces any earlier adapter, so rows appended to the old one
	 * are dropped.
	 */
	private void initListView(ArrayList<Map<String,Object>> guangList) {
		adapter = new JPZheListAdapter(mContext, guangList,
				JPUtils.getDefaultOptions(), imageLoader,false);
		setListAdapter(adapter);
	}
	

	/**
	 * 刷新
	 */
	private void fresh() {
		page = 1;
		endlist = false;
		getData(page, mClasses);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Both pull handlers wait one second before acting; the header animation completes right
		// after the request is sent, not when the response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				fresh();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				JPLog.i(TAG, "endlist = "+endlist);
				// With endlist true the footer request is skipped, and its spinner is not
				// completed here.
				if(!endlist){
					page++;
					getData(page, mClasses);
				}
			}
		}, 1000);
	}

	/**
	 * Resets the banner to a full progress bar and its idle text; it is also called after message
	 * 0 stores apkSize.
	 */
	private void setContent() {
		adTitle.setText(R.string.zhekou_notice1);
		probar.setProgress(100);
		proBarText.setText(R.string.zhekou_pgb_text2);
	}

	// 主线程（UI线程）
	// 对于显示控件的GUI操作要在这个线程完成
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries the apk size as a String, message 1 a progress percent as an
			// Integer, and message 2 the final progress when the download ends; a message whose
			// object has the wrong type is ignored.
			switch (msg.what) {
			case 0:
				if (msg.obj != null && msg.obj instanceof String) {
					JPLog.print("msg.obj apkSize="+msg.obj);
					apkSize = (String)msg.obj;
					setContent();
				}

			break;
			case 1:

				if (msg.obj != null && msg.obj instanceof Integer) {
					JPLog.print("msg.obj progress="+msg.obj);
					probar.setProgress((Integer)msg.obj);
					proBarText.setText(getResources().getString(R.string.zhekou_pgb_text1)+"("+msg.obj+"%)");
				}
				break;
			case 2:
				if (msg.obj != null && msg.obj instanceof Integer) {
					JPLog.print("msg.obj progress="+msg.obj);
					isDownning  = false;
					probar.setProgress((Integer)msg.obj);
					proBarText.setText(R.string.zhekou_pgb_text2);
					installApk();
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Expects the download to have written Storeapp.apk into JPAPP.loadApkPath; the intent
		// opens it with the package-archive MIME type.
		File path = new File(JPAPP.loadApkPath, "Storeapp.apk");
		intent.setDataAndType(Uri.fromFile(path),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		// Back is forwarded to the parent activity when one exists; without a parent, pressing
		// back does nothing.
		Activity act = getParent();
		if (act != null) {
			act.onBackPressed();
		}
	}

	@Override
	public void onTabSelected() {
		if(mPullToRefreshView != null){
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
}
