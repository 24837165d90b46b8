/*
 * Shows a paged product grid for one category, passed in as the serializable "class" extra. Its
 * Chinese name becomes the title and its English name goes into the "a=jiu&class=" query. Paging
 * follows the same rules as search: page 1 replaces the adapter, later pages append to it, and
 * endlist stops the footer loads. setNoListText chooses the empty-state message, and the
 * "tomorrowitem" category can show HTML sent by the server.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.adapter.JPZheListAdapter;
import com.tellalor.qingcangtu.bean.JPClassesBean;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.swipebacklayout.BaseSwipeBackActivity;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class JPSortListActivity extends BaseSwipeBackActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private JPClassesBean classesBean;
	
	private TextView noListText;//没有列表显示
	
	private PullToRefreshView mPullToRefreshView;
	private GridView mGirtView;
	private JPZheListAdapter adapter;
	
	private Context mContext;
	//当前分页
	private int page;
	//判断是否是最后一页
	private boolean endlist = false;
	protected JSONArray userListJosnAry = new JSONArray();
	//图片加载属性
	protected DisplayImageOptions options ;
	private ArrayList<Map<String, Object>> goodsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_sortlist);
		this.mContext = this;
		ds = new DataSources();
		options = JPUtils.getDefaultOptions();
		init();
	}

	private void init() {
		// Read without a null check, so the activity must be opened through startSortListAct or
		// with a JPClassesBean under "class".
		classesBean = (JPClassesBean) getIntent().getSerializableExtra("class");
		JPLog.i(TAG, "classesBean = "+classesBean.toString());
		JPLog.i(TAG, "classesBean = " + classesBean.getEnName());
		getTitleBar().showText(classesBean.getZhName());
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.sortlist_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);   //下拉刷新监听
		mPullToRefreshView.setOnFooterRefreshListener(this);  //上拉刷新监听
		mGirtView= (GridView) findViewById(R.id.jp_sortlist_list);
		mGirtView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		noListText = (TextView) findViewById(R.id.jp_sortlist_nonelist);
		// Both are reset before the first load.
		page = 1;
		endlist = false;
		initData(page,classesBean.getEnName());
	}
	
	

	public static void startSortListAct(Activity activity, JPClassesBean classesBean){
		Intent intent = new Intent(activity, JPSortListActivity.class);
		intent.putExtra("class", classesBean);
		activity.startActivity(intent);
	}
	
	/**
	 * Reuses the existing adapter only when one exists and userListJosnAry has entries; otherwise
	 * it fetches the category page.
	 */
	protected void initData(Integer page, String eName) {
		if (null != adapter && null != userListJosnAry
				&& userListJosnAry.length() > 0) {
			setListAdapter(adapter);
			JPLog.i(TAG, "resotre the fragment");
		} else {
			getData(page, eName);
		}
	}
	
	/**
	 * After 1000 ms it reloads page 1 and ends the header animation straight after sending,
	 * without waiting for the reply.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 下拉刷新数据
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				fresh();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Asks for the next page only while endlist is false; the footer spinner is stopped in
	 * getData's callbacks.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉网络获取更多数据
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				JPLog.i(TAG, "endlist = "+endlist);
				if (!endlist) {
					page = page + 1;
					getData(page, classesBean.getEnName());
				} 
			}
		}, 1000);

	}
	
	protected void setListAdapter(BaseAdapter adapter) {
		mGirtView.setAdapter(adapter);
	}

	private void addMoreList(ArrayList<Map<String, Object>> zheDatas) {
		for(int i=0;i<zheDatas.size();i++){
			adapter.addMore(zheDatas.get(i));
		}
	}

	/**
	 * Resetting endlist lets pull-up loading work again after an earlier reply ended the list.
	 */
	private void fresh() {
		page = 1;
		endlist = false;
		getData(page, classesBean.getEnName());
	}
	
	/**
	 * The query uses the page field. pageIndex only decides whether the end marker is
	 * cleared.
	 */
	private void getData(Integer pageIndex, String eName) {
		if(pageIndex == 1){
			mPullToRefreshView.unEnd();
		}
		// eName is inserted as it stands. For example, category "tomorrowitem" at page 2 gives
		// "class=tomorrowitem&page=2&ver=" followed by the version name.
		ds.getDemoWebData("index&m=app&a=jiu&class="+eName+"&page="+page+"&ver="+JPUtils.getVerName(mContext), new AjaxCallBackProxy<String>(findViewById(R.id.loading)) {
			@Override
			public void onFailure(Throwable t, int errorNo, String msg,
					View.OnClickListener listener, int iconResId) {
				JPLog.i(TAG, "onFailure strMsg = "+msg);
				// On failure the grid is hidden, and tapping the refresh prompt calls fresh to
				// retry from page 1.
				mPullToRefreshView.setVisibility(View.GONE);
				if (page > 1) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				super.onFailure(t, errorNo, "点击屏幕刷新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fresh();
					}
				}, R.drawable.refresh_btn);
			}
			@Override
			public void onSuccess(String t) {
				JPLog.i(TAG, "onSuccess t = "+t);
				loadSuccessed();
				// An empty body reports a failure when there is no network and otherwise shows the
				// category's empty message.
				if(t.toString().equals("")){
					if(!JPUtils.isNetWorkAvailable(mContext)){
						loadFailed("服务端返回数据为空");
					}else{
						setNoListText(null);
					}
				}
				if (page > 1) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				Map<String, Object> map  = JPCommenJson.parseClassesList(t.toString());
				// A null or empty parse result of a body hides both the grid and the empty text.
				if((map == null || map.size() == 0) && !t.toString().equals("")){
					noListText.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				if(map != null && map.size() > 0){
					String code = (String) map.get("code");
					String msg = (String) map.get("msg");
					if(code.equals("1001")){
					    ArrayList<Map<String,Object>> tempdatas  = (ArrayList<Map<String,Object>>) map.get("data");
					    // An empty "1001" list changes neither the views nor endlist.
					    if(tempdatas == null || tempdatas.size() ==0){
					    	
					    }else{
							noListText.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
						    if(page == 1){
						    	goodsList = tempdatas;
						        initListView(goodsList);
						    }
						    
						    if (page > 1) {
							    addMoreList(tempdatas);
							    adapter.notifyDataSetChanged();
							    mGirtView.smoothScrollBy(JPUtils.dip2px(mContext, 65), 0);
						    }
						    
						    // A page of fewer than 20 items ends paging; with 20 items the next
						    // pull asks for another page.
						    if(tempdatas.size()<20){
						    	endlist = true;
					        }
					    }
					}else if(code.equals("1000")){
						endlist = true;
						if(page == 1){
							setNoListText(null);
						}
					}else if(code.equals("1004")){
						endlist = true;
						String data  = (String) map.get("data");
						setNoListText(data);
					}else{
						JPUtils.showShort("数据获取错误："+msg, mContext);
						endlist = true;
						if(page == 1){
							setNoListText(null);
						}
					}
					
				}
				// This check runs even when the map is empty, so the end state also follows a flag
				// set by an earlier reply.
				JPLog.i(TAG, "endList = "+endlist);
				if(endlist) mPullToRefreshView.isEnd();
			}
		});
	}
	
	/**
	 * Always hides the grid. "tomorrowitem" shows the server's HTML when there is some and a fixed
	 * notice when there is none; every other category uses the no_sort_notice string.
	 */
	private void setNoListText(String data){
		mPullToRefreshView.setVisibility(View.GONE);
		noListText.setVisibility(View.VISIBLE);
		if(classesBean.getEnName().equals("tomorrowitem")){
			if(data != null && !data.equals("")){
				noListText.setText(Html.fromHtml(data));
			}else{
				noListText.setText("预告还没开始，待会再来吧……");
			}
		}else{
			noListText.setText(mContext.getResources().getString(R.string.no_sort_notice));
		}
	}
	
	/**
	 * Initialises imageLoader with a default configuration on each page-1 load, then replaces the
	 * grid's adapter.
	 */
	private void initListView(ArrayList<Map<String, Object>> goods) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		adapter = new JPZheListAdapter(mContext, goods,options ,imageLoader, false);
		setListAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
}
