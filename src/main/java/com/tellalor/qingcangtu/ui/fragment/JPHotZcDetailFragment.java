/*
 * Shows the detail page of one themed sale, tagged zc: a header with the sale name, a countdown
 * and a banner, and below it a list of goods grouped under their shop's class tag. onCreateView
 * inflates the layout once and then reuses it. It fetches data at once only when the constructor
 * tag matches today's entry in zctagList; other pages wait for requset. getZcData builds the query
 * path and issues the request, and its success callback parses the reply into a map, then fills
 * the header through initZcContent and the list through initListContent. Pull-to-refresh and
 * requset both go back through getZcData, and the countdown timer is kept in a field so it can be
 * cancelled when replaced or on destroy.
 */
package com.tellalor.qingcangtu.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.tellalor.qingcangtu.adapter.JPZcAdapter;
import com.tellalor.qingcangtu.bean.JPShopInfo;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.ui.manager.BaseFragment;
import com.tellalor.qingcangtu.util.JPCountDownTimer;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.view.HeadRefreshView;
import com.tellalor.qingcangtu.view.ScrollToTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JPHotZcDetailFragment extends BaseFragment implements HeadRefreshView.OnHeaderRefreshListener{

	View view;
	private Context mContext;
	private ScrollToTopView mScrollToTopView;
	private HeadRefreshView mHeadRefreshView;
	private ListView mListView;
	/**
	 * Indexed with the value of JPUtils.getWeekOfDate minus one, so a value of 1 selects
	 * "shishang" as today's tag.
	 */
	private String[] zctagList = {"shishang", "muying", "jujia", "meishi", "wenyu"};
	private String zcTag;
	/**
	 * A znid of 0 leaves the znid parameter out of the query; requset sets it, and the failure
	 * retry reuses it.
	 */
	private int znid;
	private RelativeLayout infoLy;
	private TextView titleView;
	private TextView timeView;
	private ImageView logo;
	private JPCountDownTimer timer;
	private DisplayImageOptions options;
	private List<JPShopInfo> shopList;
	public JPHotZcDetailFragment() {
	}

	public JPHotZcDetailFragment(String tag) {
		this.zcTag = tag;
	}
	
	private void init() {

		// The PauseOnScrollListener stops image loading while the list scrolls or flings, so rows
		// do not decode bitmaps mid-gesture.
		pauseOnScroll = true;
		pauseOnFling = true;
		mListView = (ListView)view.findViewById(R.id.jp_zc_detail_list);
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		
		mScrollToTopView = (ScrollToTopView)view.findViewById(R.id.jp_zc_detail_scrollTop);
		mScrollToTopView.setView(mListView);
		mScrollToTopView.setNeedScroll(true);
		
		mHeadRefreshView = (HeadRefreshView)view.findViewById(R.id.jp_zc_pull_refresh_view);
		mHeadRefreshView.setOnHeaderRefreshListener(this);
	
		infoLy = (RelativeLayout)view.findViewById(R.id.jp_zc_detail_infoLy);
		// The header stays hidden until a successful response; initZcContent makes it visible, and
		// a failure hides it again.
		infoLy.setVisibility(View.GONE);
		
		titleView = (TextView)view.findViewById(R.id.jp_zc_detail_title);
		timeView = (TextView)view.findViewById(R.id.jp_zc_detail_reTime);
		// The countdown draws only on a view tagged with its position, -1 for a timer given none.
		timeView.setTag(-1);
		logo = (ImageView)view.findViewById(R.id.jp_zc_detail_logo);
	}

	/**
	 * Flattens the shops into one goods list and records where each shop's run starts; for shops
	 * with 3 and 2 goods, goodsList has 5 entries and tags is {0: first classtag, 3: second
	 * classtag}.
	 */
	private void initListContent(List<JPShopInfo> shopList){
		
		// RGB_565 uses two bytes per pixel instead of four, and power-of-two sampling decodes
		// large pictures at reduced size.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_pic)
        .showImageForEmptyUri(R.drawable.load_failed).showImageOnFail(R.drawable.load_failed).bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .cacheInMemory(true).cacheOnDisc(true).build();

	    ArrayList<Map<String, Object>> goodsList = new ArrayList<Map<String,Object>>();
	    HashMap<Integer, String> tags = new HashMap<Integer, String>();
	    int headPosition = 0;
	    for (int i = 0; i < shopList.size(); i++) {
	      goodsList.addAll(shopList.get(i).goodsList);
	      tags.put(headPosition, shopList.get(i).classtag);
	      headPosition += shopList.get(i).goodsList.size();
	    }
		
		JPZcAdapter cAdapter = new JPZcAdapter(mContext, tags, goodsList, options, imageLoader);
		mListView.setAdapter(cAdapter);
	}
	/**
	 * reTime is in seconds, since it is multiplied by 1000 before being compared with the current
	 * millisecond clock; a value of 0 means no end time was sent, and no countdown starts.
	 */
	private void initZcContent(String zcName, String zcTag, String zcPicUrl, long reTime) {
		
		infoLy.setVisibility(View.VISIBLE);
		if (zcName != null) {
			
			titleView.setText(zcName);
		}
		if (reTime != 0) {
			
			long temp = (reTime * 1000 - System.currentTimeMillis());
			// Only starts a countdown when more than one second remains; if reTime*1000 is
			// 3,600,000 ms past now, the timer runs for one hour and ticks every 1000 ms.
			if (temp > 1000) { 
				
				// The old timer is cancelled first, so two timers never write to the same
				// timeView.
				if (timer != null) {
					timer.cancel();
				}
				timer = new JPCountDownTimer(mContext, temp, 1000, timeView);
				timer.start();	
			}
		}
		
		if (zcPicUrl != null) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
			params.width = JPUtils.getWidth(mContext) - JPUtils.dip2px(mContext, 14);
			// Keeps the banner at a 721:97 aspect ratio; a width of 706 px gives 97*706/721 = 94
			// px after integer division.
			params.height = 97 * params.width / 721;
			logo.setLayoutParams(params);
			imageLoader.displayImage(zcPicUrl, logo, JPUtils.getDefaultOptions());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is cached in a field and reused when the fragment's view is recreated;
		// a view can have only one parent, so the else branch detaches it from the old container
		// before it is returned.
		if(view == null) {
			view = inflater.inflate(R.layout.jp_zc_detail, container, false);
			
			mContext = getActivity();
			init();
			
			// Only the page whose tag matches today's entry loads itself here; the others load
			// when requset is called.
			int d = JPUtils.getWeekOfDate(System.currentTimeMillis());
			if (zcTag != null && zcTag.equals(zctagList[d - 1])) {
			
				getZcData(zcTag, 0);
			}
			
		} else {
		
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
	
	/**
	 * The znid parameter hides the field of the same name; when it is non-zero it is appended to
	 * the query as znid.
	 */
	private void getZcData(String zctag, int znid) {
		
		String path = null;
		if (znid != 0) {

			path = "index"+ "&m=app&a=zcdetail&zctag="+zctag+"&znid="+znid +"&ver="
    				+JPUtils.getVerName(getActivity());
		} else {
			path = "index"+ "&m=app&a=zcdetail&zctag="+zctag+"&ver=" 
					+JPUtils.getVerName(getActivity());
		}
		mHeadRefreshView.isEnd();
		ds.getDemoWebData(path, new  AjaxCallBackProxy<String>(view.findViewById(R.id.loading)) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					View.OnClickListener listener, int icon) {
				
				JPLog.i(TAG, "onFailure strMsg = " + strMsg);
				infoLy.setVisibility(View.GONE);
				mHeadRefreshView.setVisibility(View.GONE);
				// The retry listener re-requests with the field znid, not with the parameter
				// passed to this call.
				super.onFailure(t, errorNo, "点击屏幕刷新", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						getZcData(zcTag, JPHotZcDetailFragment.this.znid);
					}
				}, R.drawable.refresh_btn);
			}

			@Override
			public void onSuccess(String t) {
			
				JPLog.i(TAG, "onSuccess t = " + t);
				loadSuccessed();
				Map<String, Object> responseMap = null;
				// An empty reply shows a toast and returns without changing the header or the
				// list.
				if (t.toString().equals("")) {

					JPUtils.showShort("服务端返回数据为空", mContext);
					return;
				} else {
					
					responseMap = JPCommenJson.parseHotSaleDetailList(t);
					JPLog.i(TAG, "onSuccess responseMap = " + responseMap);
				}
				
				String code = (String) responseMap.get("code");
				String msg = (String) responseMap.get("msg");
				JPLog.i(TAG, "onSuccess code = " + code);
				// "1001" fills the page, "1000" only hides the refresh view, and any other code
				// also shows msg in a toast.
				if ("1001".equals(code)) {
					mHeadRefreshView.setVisibility(View.VISIBLE);
					String zcname = null;
					String zctag = null;
					String zcpicurl = null;
					long endtime = 0;
					if (responseMap.get("zcName") != null) {
						zcname = (String) responseMap.get("zcName");
					}
					if (responseMap.get("zcTag") != null) {
						zctag = (String) responseMap.get("zcTag");
					}
					if (responseMap.get("zcpicurl") != null) {
						zcpicurl = (String) responseMap.get("zcpicurl");
					}
					if (responseMap.get("endTime") != null) {
						// Parsed through toString, so the value may be stored as a number or as a
						// string; text that is not a number throws NumberFormatException.
						endtime = Long.parseLong(responseMap.get("endTime").toString());
					}
					initZcContent(zcname, zctag, zcpicurl, endtime);
					
					shopList = (List<JPShopInfo>) responseMap.get("data");
					// An empty or missing list keeps the previous adapter in place, but the
					// refresh view is hidden below.
					if (shopList != null && shopList.size() > 0) {

						initListContent(shopList);
					}

					if (shopList == null || shopList.size() == 0) {

						mHeadRefreshView.setVisibility(View.GONE);
					} else {
						mHeadRefreshView.setVisibility(View.VISIBLE);
					}
				} else if ("1000".equals(code)) {
					
					mHeadRefreshView.setVisibility(View.GONE);
				} else {
					mHeadRefreshView.setVisibility(View.GONE);
					JPUtils.showShort("数据获取错误：" + msg, mContext);
				}
				
			}
		});
	}

	
	/**
	 * Waits one second and then re-requests with znid 0, dropping any znid set by requset; the
	 * refresh is marked complete as soon as the request is issued, not when its reply arrives.
	 */
	@Override
	public void onHeaderRefresh(HeadRefreshView view) {
	
		mHeadRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				getZcData(zcTag, 0);
				mHeadRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	/**
	 * Cancelling the timer stops its ticks from updating timeView after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Stores the tag and id before the delayed fetch; the runnable reads the fields when it runs,
	 * so calls made within the 50 ms all fetch with the latest values.
	 */
	@Override
	public void requset(String zctag, int znid) {
		this.zcTag = zctag;
		this.znid = znid;
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				getZcData(zcTag, JPHotZcDetailFragment.this.znid);
			}
		}, 50);
	}
}
