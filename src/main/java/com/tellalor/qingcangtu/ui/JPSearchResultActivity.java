/*
 * Runs a paged product search and shows the results in a grid. A search starts in one of three
 * ways: from the "keyword" extra, from the search button, or from the keyboard action. Each of
 * these resets page and endlist, and then getData sends a request built from keywords and the page
 * field. The callback parses the reply into a map with code, msg and data. Page 1 replaces the
 * grid adapter, and later pages append to it. Pulling the header reloads page 1, and pulling the
 * footer asks for the next page unless the callback has set endlist.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.adapter.JPZheListAdapter;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.swipebacklayout.BaseSwipeBackActivity;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUmeng;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.view.PullToRefreshView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class JPSearchResultActivity extends BaseSwipeBackActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	private TextView noListText;//没有列表显示
    //搜索相关
	private EditText searchEdit;// 输入框控件
	private ImageView searchBtn;// 搜索按键
	private ImageView clearIcon ;//清空输入框
	/**
	 * Filled from the intent and then replaced by the trimmed box text on each search; getData
	 * puts it into the query, so it must be non-null before any request.
	 */
	private String keywords;
	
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
	/**
	 * Holds the page-1 list handed to the adapter; later pages go straight into the adapter.
	 */
	private ArrayList<Map<String, Object>> goodsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_search_result);
		this.mContext = this;
		ds = new DataSources();
		options = JPUtils.getDefaultOptions();
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// Only the two-argument startSearchAct sets this extra. Without it the title reads "搜索"
		// and no request is sent until the user searches.
		keywords = intent.getStringExtra("keyword");
		searchBtn = (ImageView) findViewById(R.id.jp_search_searchBtn);
		searchBtn.setOnClickListener(this);
		clearIcon = (ImageView) findViewById(R.id.jp_search_close_icon);
		clearIcon.setOnClickListener(this);
		
		searchEdit = (EditText) findViewById(R.id.jp_search_result_edit);
		
		if(keywords != null){
			getTitleBar().showText(keywords);
			searchEdit.setText(keywords);
			// Both are reset before the first load.
			page = 1;
			endlist = false;
			initData(page);
		}else{
			getTitleBar().showText("搜索");
		}
		
		// Any editor action, including the keyboard's enter or search key, goes down the same path
		// as tapping the search button; returning true consumes the event.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, final KeyEvent event) {
				onClick(searchBtn);
				return true;
			}
		});
		
		// On touch-down the box is made focusable again, which the close icon turns off. Returning
		// false still lets the EditText handle the touch itself.
		searchEdit.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					searchEdit.setFocusable(true);
					searchEdit.setFocusableInTouchMode(true);
					searchEdit.requestFocus();
				}
				
				return false;
				
			}
			
		});
		
		
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.jp_search_result_refreshview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);   //下拉刷新监听
		mPullToRefreshView.setOnFooterRefreshListener(this);  //上拉刷新监听
		mGirtView= (GridView) findViewById(R.id.jp_search_result_list);
		// Pauses image loading while the grid scrolls or flings, as the two inherited flags
		// choose.
		mGirtView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		noListText = (TextView) findViewById(R.id.jp_search_result_nonelist);
		
	}
	
	

	public static void startSearchAct(Activity activity){
		activity.startActivity(new Intent(activity, JPSearchResultActivity.class));
	}
	
	/**
	 * Carries the keyword as the "keyword" extra, which init reads to start the first search at
	 * once.
	 */
	public static void startSearchAct(Activity activity, String keyword){
		Intent intent = new Intent(activity, JPSearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		activity.startActivity(intent);
	}
	
	/**
	 * Reuses the existing adapter only when one exists and userListJosnAry has entries; otherwise
	 * it fetches the given page.
	 */
	protected void initData(Integer page) {
		if (null != adapter && null != userListJosnAry
				&& userListJosnAry.length() > 0) {
			setListAdapter(adapter);
			JPLog.i(TAG, "resotre the fragment");
		} else {
			getData(page);
		}
	}
	
	/**
	 * After a 1000 ms delay it reloads page 1, then ends the header animation straight after the
	 * request is sent, not when the reply arrives.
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
	 * The footer spinner is stopped by getData's callbacks only when a request goes out with page
	 * greater than 1.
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
					getData(page);
				} 
			}
		}, 1000);

	}
	
	protected void setListAdapter(BaseAdapter adapter) {
		mGirtView.setAdapter(adapter);
	}

	/**
	 * Adds each item through adapter.addMore; the caller then calls notifyDataSetChanged. It needs
	 * the adapter that page 1 created.
	 */
	private void addMoreList(ArrayList<Map<String, Object>> zheDatas) {
		for(int i=0;i<zheDatas.size();i++){
			adapter.addMore(zheDatas.get(i));
		}
	}

	/**
	 * Hides the keyboard if it is active, then trims the box text, so "  shoes " becomes "shoes".
	 * Empty text only shows a toast; otherwise the title is updated and the search restarts from
	 * page 1.
	 */
	private void checkInputText(View view) {
		InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
		keywords = this.searchEdit.getText().toString().trim();
		if ((keywords.equals("")) || (keywords.length() == 0)) {
			JPUtils.showShort("请输入您要搜索的关键字！", this);
		}else{
			getTitleBar().showText(keywords);
			fresh();
		}
	}

	/**
	 * Resetting endlist lets the footer load more pages again after an earlier reply ended the
	 * list.
	 */
	private void fresh() {
		page = 1;
		endlist = false;
		getData(page);
	}
	
	/**
	 * The query uses the page field. pageIndex only decides whether the end marker is
	 * cleared.
	 */
	private void getData(Integer pageIndex) {
		// Logs the "search" event for every request, including footer page loads.
		JPUmeng.onEvent(mContext, "search");
		// Page 1 clears the pull view's end state, so footer loading works again for the new
		// result list.
		if(pageIndex == 1){
			mPullToRefreshView.unEnd();
		}
		// The one-argument URLEncoder.encode uses the platform default charset, so the keyword
		// "red bag" becomes "red+bag". With page 3 the query ends "&page=3&ver=" followed by the
		// app version name.
		ds.getDemoWebData("index&m=app&a=search&type=all&key="+URLEncoder.encode(keywords)+"&page="+page+"&ver="+JPUtils.getVerName(mContext), new AjaxCallBackProxy<String>(findViewById(R.id.loading)) {
			@Override
			public void onFailure(Throwable t, int errorNo, String msg,
					View.OnClickListener listener, int iconResId) {
				JPLog.i(TAG, "onFailure strMsg = "+msg);
				// On failure the grid is hidden and the base class shows the refresh prompt.
				// Tapping it calls fresh, which retries from page 1.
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
				// empty text; parsing still goes on below.
				if(t.toString().equals("")){
					if(!JPUtils.isNetWorkAvailable(mContext)){
						loadFailed("服务端返回数据为空");
					}else{
						noListText.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}
				}
				// Every response past page 1 completes the footer, whatever its body.
				if (page > 1) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				Map<String, Object> map  = JPCommenJson.parseClassesList(t.toString());
				// A null or empty parse result shows the empty text in place of the grid.
				if(map == null || map.size() == 0){
					noListText.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					loadSuccessed();
				}
				if(map != null && map.size() > 0){
					String code = (String) map.get("code");
					String msg = (String) map.get("msg");
					// Only "1001" reads the "data" list. "1000" ends paging quietly, and any other
					// code shows msg in a toast and ends paging too.
					if(code.equals("1001")){
					    ArrayList<Map<String,Object>> tempdatas  = (ArrayList<Map<String,Object>>) map.get("data");
					    // An empty list ends paging. Only page 1 swaps in the empty text, so rows
					    // already loaded stay visible.
					    if(tempdatas == null || tempdatas.size() ==0){
					    	endlist = true;
					    	if(page == 1){
					    		noListText.setVisibility(View.VISIBLE);
					    		mPullToRefreshView.setVisibility(View.GONE);
					    	}
					    }else{
					    	noListText.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
						    // Page 1 builds a fresh adapter and replaces the old one. Later pages
						    // append and scroll down 65 dp so the new rows come into view.
						    if(page == 1){
						    	goodsList = tempdatas;
						        initListView(goodsList);
						    }
						    
						    if (page > 1) {
							    addMoreList(tempdatas);
							    adapter.notifyDataSetChanged();
							    mGirtView.smoothScrollBy(JPUtils.dip2px(mContext, 65), 0);
						    }
						    
						    // A page of fewer than 20 items ends paging. A final page of exactly
						    // 20 leaves endlist false, so the next footer pull sends one more
						    // request, which comes back empty.
						    if(tempdatas.size()<20){
						    	endlist = true;
					        }
					    }
					}else if(code.equals("1000")){
						endlist = true;
						if(page == 1){
							mPullToRefreshView.setVisibility(View.GONE);
							noListText.setVisibility(View.VISIBLE);
						}
					}else{
						JPUtils.showShort("数据获取错误："+msg, mContext);
						endlist = true;
						if(page == 1){
							mPullToRefreshView.setVisibility(View.GONE);
							noListText.setVisibility(View.VISIBLE);
						}
					}
					JPLog.i(TAG, "endList = "+endlist);
					// isEnd runs here only when the parsed map was non-empty.
					if(endlist) mPullToRefreshView.isEnd();
				}
			}
		});
	}
	
	/**
	 * Initialises imageLoader with a default configuration on every page-1 load before building
	 * the adapter from goods and options.
	 */
	private void initListView(ArrayList<Map<String, Object>> goods) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		adapter = new JPZheListAdapter(mContext, goods,options ,imageLoader, false);
		setListAdapter(adapter);
	}

	/**
	 * The close icon clears the box and makes it non-focusable, so the keyboard stays down until
	 * the touch listener makes the box focusable again.
	 */
	public void onClick(View view) {
		InputMethodManager inputManager = null;
		switch (view.getId()) {
		default:
			return;
		case R.id.jp_search_searchBtn:
			JPUmeng.onEvent(mContext, "search2");
			checkInputText(this.searchEdit);
			return;

		case R.id.jp_search_close_icon:
			searchEdit.setText("");
			searchEdit.setFocusable(false);
			inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    return;
		case R.id.jp_search_searchLy:
			if (!inputManager.isActive()) {
				inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
			return;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
}
