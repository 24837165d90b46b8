/*
 * Binds each map in a shared list of goods to an inflated jp_zhe_info row, showing title, prices,
 * badges and a buy button whose text and colour follow the row's status. getView sizes a row's
 * image area from the screen width only when it inflates a new view, and otherwise reuses the
 * holder stored in the view tag. Pictures load through the supplied ImageLoader, but the first
 * row's picture waits until row 1 binds and then loads into the image view remembered in
 * firstImage. Tapping a row either jumps to the second main tab's topic screen or opens
 * JPTbInfoActivity with a JPGoodsInfo built from the same map.
 */
package com.tellalor.qingcangtu.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellalor.qingcangtu.bean.JPGoodsInfo;
import com.tellalor.qingcangtu.ui.JPHotZcDetailAct;
import com.tellalor.qingcangtu.ui.JPTbInfoActivity;
import com.tellalor.qingcangtu.ui.MainTabActivity;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class JPZheListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context mContext;
	/**
	 * Rows as string-keyed maps, held by reference, so addMore appends straight into the caller's
	 * list.
	 */
	private ArrayList<Map<String, Object>> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Scratch strings for the current row's prices, overwritten on every getView call; they carry
	 * nothing from one row to the next.
	 */
	private String oprice;
	private String cprice;
	/**
	 * The image view most recently bound to position 0; it is read when position 1 binds so that
	 * item 0's picture loads into it.
	 */
	private ImageView firstImage;
	/**
	 * Only the boolean constructor changes this; when false, every tap opens the goods detail
	 * screen instead of switching tabs.
	 */
	private boolean allowed = true;

	public JPZheListAdapter(Context context,
			ArrayList<Map<String, Object>> list,
			DisplayImageOptions options, ImageLoader imageLoader) {
		this.mContext = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	public JPZheListAdapter(Context context, ArrayList<Map<String, Object>> list,
			DisplayImageOptions options, ImageLoader iamgeLoader, Activity mActivity) {
		this.mContext = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = iamgeLoader;
	}

	public JPZheListAdapter(Context context,
			ArrayList<Map<String, Object>> list,
			DisplayImageOptions options, ImageLoader iamgeLoader, boolean goodsAllowed) {
		this.mContext = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = iamgeLoader;
		this.allowed = goodsAllowed;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh the list view after
	 * adding.
	 */
	public void addMore(Map<String, Object> map){
		list.add(map);
	}
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position index, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row map must hold string values under only, freepost, cprice, sprice, starttime,
	 * taobao_flag, status and is_new. A missing key throws NullPointerException, and a non-numeric
	 * price, start time or flag throws NumberFormatException.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		if (convertView == null ) {
			listItemView = new ListItemView();
			//获取list_item布局文件的视图
			convertView = layoutInflater.inflate(R.layout.jp_zhe_info, null);

			//获取控件对象
			listItemView.imgLy = (RelativeLayout)convertView.findViewById(R.id.jp_zhe_goods_imgLy);
			listItemView.img = (ImageView)convertView.findViewById(R.id.jp_zhe_goods_img);
			listItemView.title = (TextView)convertView.findViewById(R.id.jp_zhe_goods_title);
			listItemView.isbrand = (ImageView)convertView.findViewById(R.id.jp_zhe_goods_isbrand);
			listItemView.dujia = (ImageView)convertView.findViewById(R.id.jp_zhe_goods_dujia);
			listItemView.cprice = (TextView)convertView.findViewById(R.id.jp_zhe_goods_curprice);
			listItemView.oprice = (TextView)convertView.findViewById(R.id.jp_zhe_goods_oprice);
			listItemView.toBuy = (TextView)convertView.findViewById(R.id.jp_zhe_goods_toBuy);
			listItemView.isNew = (ImageView)convertView.findViewById(R.id.jp_zhe_goods_isNew);
			listItemView.bg = (ImageView)convertView.findViewById(R.id.jp_zhe_goods_bg);

			//图片区域宽约为屏幕宽的一半，宽高比290:190
			RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams)listItemView.imgLy.getLayoutParams();
			// Example: on a 1080 px screen where 22 dp converts to 66 px, width is (1080-66)/2 =
			// 507 and height is 507*190/290 = 332 after integer division.
			imgParams.width = (JPUtils.getWidth(mContext) - JPUtils.dip2px(mContext, 22))/2;
			imgParams.height = imgParams.width*190/290;
			listItemView.imgLy.setLayoutParams(imgParams);

			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)listItemView.title.getLayoutParams();
			// The title starts right under the image area and the exclusive badge sits 6 dp below
			// it, so these margins must track any change to the image height.
			titleParams.topMargin = imgParams.height;
			listItemView.title.setLayoutParams(titleParams);

			RelativeLayout.LayoutParams dujiaParams = (RelativeLayout.LayoutParams)listItemView.dujia.getLayoutParams();
			dujiaParams.topMargin = imgParams.height + JPUtils.dip2px(mContext, 6);
			dujiaParams.leftMargin = JPUtils.dip2px(mContext, 5.5f);
			listItemView.dujia.setLayoutParams(dujiaParams);

			RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams)listItemView.bg.getLayoutParams();
			// The background's height is the image height plus 81 dp, so it grows with the image
			// on wider screens.
			bgParams.height = imgParams.height + JPUtils.dip2px(mContext, 81);
			listItemView.bg.setLayoutParams(bgParams);

			//设置控件集到convertView
			convertView.setTag(listItemView);
		}
		else {
			// Recycled rows keep the sizes set when they were inflated; only their contents are
			// rebound below.
			listItemView = (ListItemView)convertView.getTag();
		}

		String path = (String)list.get(position).get("picurl");
		// Item 0's picture is requested here only in a one-row list; with more rows it waits for
		// the position-1 branch below.
		if (list != null && list.size() == 1) {
			imageLoader.displayImage(path, listItemView.img, options);
		}

		// The brand badge shows whenever zctag is present. Only the value "brand" sets the pinpai
		// image; other tags keep whatever image the view already has.
		if (list.get(position).get("zctag") != null) {
			listItemView.isbrand.setVisibility(View.VISIBLE);
			if ("brand".equals(list.get(position).get("zctag"))) {
				listItemView.isbrand.setImageResource(R.drawable.pinpai);
			}
		} else {
			listItemView.isbrand.setVisibility(View.GONE);
		}

		if (list.get(position).get("only").equals("1")) {
			listItemView.dujia.setVisibility(View.VISIBLE);
		}
		else {
			listItemView.dujia.setVisibility(View.GONE);
		}

		if (!((String)list.get(position).get("freepost")).equals("0")) {
			listItemView.title.setText((String)list.get(position).get("title"));
		}
		else {
			listItemView.title.setText((String)list.get(position).get("title") + "  包邮");
		}

		// The price is normalised to one decimal, so "12" becomes "12.0" and "12.34" becomes
		// "12.3". The last setText below shows this one-decimal string.
		cprice = (String)list.get(position).get("cprice");
		cprice = new DecimalFormat("0.0").format(Double.parseDouble(cprice));
		if (cprice.endsWith(".0")) {
			listItemView.cprice.setText(new DecimalFormat("0").format(Double.parseDouble(cprice)));
		}
		if (cprice.endsWith("0") && !cprice.substring(cprice.length()-2, cprice.length()-1).equals("0")) {
			listItemView.cprice.setText(new DecimalFormat("0.0").format(Double.parseDouble(cprice)));
		}
		else {
			listItemView.cprice.setText(cprice);
		}
		listItemView.cprice.setText(cprice);

		oprice = (String)list.get(position).get("sprice");
		// The struck-out original price is rounded to a whole number, so sprice "59.9" shows as
		// "/￥60".
		String oldPrice = "/￥" + new DecimalFormat("0").format(Double.parseDouble(oprice));
		String newPrice = "/￥" + oprice;
		SpannableStringBuilder sb = new SpannableStringBuilder(oldPrice);
		//增加中划线
		StrikethroughSpan ss = new StrikethroughSpan();
		// The span starts at index 1 so the leading slash is not struck through.
		sb.setSpan(ss, 1, oldPrice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		listItemView.oprice.setText(sb);

		long startTime = Long.parseLong((String)list.get(position).get("starttime"));
		int type = Integer.parseInt((String)list.get(position).get("taobao_flag"));
		String status = (String) list.get(position).get("status");
		// Status 2 means on sale: the price turns orange and taobao_flag 1 or 2 picks the button
		// background. Any other flag keeps the background the reused view already had.
		if (status.equals("2")) {
			listItemView.toBuy.setText("去抢购");
			listItemView.cprice.setTextColor(mContext.getResources().getColor(R.color.cprice_orange));

			switch (type) {
			case 1:
				listItemView.toBuy.setBackgroundResource(R.drawable.selling_bg_normal_tb);
				break;
			case 2:
				listItemView.toBuy.setBackgroundResource(R.drawable.selling_bg_normal_tmall);
				break;
			}
		}

		// Statuses 3 and 4 grey out the price, use the sold-out background and clear the button's
		// compound drawables. Statuses other than 2, 3 and 4 change none of these views.
		if (status.equals("3")) {
			listItemView.toBuy.setText("抢光了");
			listItemView.toBuy.setBackgroundResource(R.drawable.soldout_bg_normal);
			listItemView.cprice.setTextColor(mContext.getResources().getColor(R.color.goodsinfo_des));
			listItemView.toBuy.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		if (status.equals("4")) {
			listItemView.toBuy.setText("结束了");
			listItemView.toBuy.setBackgroundResource(R.drawable.soldout_bg_normal);
			listItemView.cprice.setTextColor(mContext.getResources().getColor(R.color.goodsinfo_des));
			listItemView.toBuy.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		// Any is_new value other than "0" shows the new badge.
		String isNew = (String)list.get(position).get("is_new");
		if (isNew.equals("0")) {
			listItemView.isNew.setVisibility(View.GONE);
		}
		else {
			listItemView.isNew.setVisibility(View.VISIBLE);
		}



		// Rows other than 0 load their own picture on every bind.
		if (position != 0) {
			imageLoader.displayImage(path, listItemView.img, options);
		}

		// firstImage holds the image view last bound to position 0. Binding position 1 loads item
		// 0's picture into that view. Otherwise item 0's picture loads only when the list has
		// exactly one entry.
		if (position == 1 && firstImage != null) {
			String firstPath = (String)list.get(0).get("picurl");
			imageLoader.displayImage(firstPath, firstImage, options);
		}

		// This is stored after the position-1 check, so a view bound to position 0 is used by a
		// later position-1 bind.
		if (position == 0) {
			firstImage = listItemView.img;
		}

		// The title is set again here, and this text is the one that stays: freepost "0" appends "
		// 包邮", and any other value shows the plain title.
		listItemView.title.setText((String)list.get(position).get("title"));
		if (((String)list.get(position).get("freepost")).equals("0")) {
			listItemView.title.setText((String)list.get(position).get("title") + "  包邮");
		} else {
			listItemView.title.setText((String)list.get(position).get("title"));
		}
		// A new listener is set on each bind, so a recycled view always acts on the position it
		// was last bound to.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The map is read at tap time, so the detail uses the entry's current values;
				// starttime and dateline must parse as long.
				JPGoodsInfo goodsInfo = new JPGoodsInfo((String)list.get(position).get("znid"), (String)list.get(position).get("title"), (String)list.get(position).get("picurl"), (String)list.get(position).get("link"), (String)list.get(position).get("only"), 
						(String)list.get(position).get("sprice"), (String)list.get(position).get("cprice"), (String)list.get(position).get("freepost"), (String)list.get(position).get("status"), 
						Long.parseLong((String)list.get(position).get("starttime")), Long.parseLong((String)list.get(position).get("dateline")), (String)list.get(position).get("taobao_flag"), 
						(String)list.get(position).get("num_iids"),(String)list.get(position).get("zctag"));
				if (allowed && list.get(position).get("zctag") != null && !"brand".equals(list.get(position).get("zctag"))) { //专场的商品，非品牌精选的跳转到专场
					// The tab jump needs MainTabActivity's tab host to exist; when mTabHost is
					// null the tap does nothing.
					if (MainTabActivity.mTabHost != null) {
						MainTabActivity.mTabHost.setCurrentTab(1);
						// toZcDetail runs only if the activity for tab 1 is a JPHotZcDetailAct,
						// and znid must parse as an int.
						Activity act = MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[1]);
						JPLog.print("hot_detail act:"+ act);
						if (act != null && act instanceof JPHotZcDetailAct) {
							((JPHotZcDetailAct)act).toZcDetail((String)list.get(position).get("zctag"), Integer.parseInt((String)list.get(position).get("znid")));
						}
					}
				}
				else {
					// mContext is cast to Activity here, so an adapter built with a non-Activity
					// context throws ClassCastException on tap.
					JPTbInfoActivity.startTbinfoAct((Activity) mContext, goodsInfo, true, false, true);					
				}
			}
		});

		return convertView;
	}
	/**
	 * Holder for one row's widgets, kept in the view tag. Inside this adapter it takes the place
	 * of the package-level ListItemView, which has the same fields.
	 */
	class ListItemView{
		public RelativeLayout imgLy;
		public ImageView img;
		public TextView title;
		public ImageView isbrand;
		public ImageView dujia;
		public TextView cprice;
		public TextView oprice;
		public TextView toBuy;
		public ImageView isNew;
		public ImageView bg;
	}
}
