/*
 * Turns a shared list of goods maps into jp_zhe_info rows for a list view, using the package-level
 * ListItemView as the per-row holder. Each new row is inflated once, its image area, title, badge
 * and background are sized from the screen width, and the holder is stored in the view tag. Every
 * call to getView then sets a click handler that builds a JPGoodsInfo from the row's map and opens
 * JPTbInfoActivity.
 */
package com.tellalor.qingcangtu.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.tellalor.qingcangtu.ui.JPTbInfoActivity;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.util.JPUtils;

import java.util.ArrayList;
import java.util.Map;

public class ZheListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context mContext;
	/**
	 * Held by reference, so addMore appends straight into the caller's list.
	 */
	private ArrayList<Map<String, Object>> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String oprice;
	private String cprice;
	private ImageView firstImage;
	
	public ZheListAdapter(Context context,
			ArrayList<Map<String, Object>> list,
			DisplayImageOptions options, ImageLoader iamgeLoader) {
		this.mContext = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = iamgeLoader;
	}

	public ZheListAdapter(Context context, ArrayList<Map<String, Object>> list,
			DisplayImageOptions options, ImageLoader iamgeLoader, Activity mActivity) {
		this.mContext = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = iamgeLoader;
	}

	/**
	 * Appends without notifying the list view; the caller must refresh it.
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
	 * Only newly inflated views are sized and tagged. A recycled convertView is returned as it is,
	 * apart from getting a new click listener.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null ) {
			final ListItemView  listItemView = new ListItemView();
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
			// With a 1080 px screen and 22 dp converting to 66 px, the image area is 507 by 332
			// px. The title margin, badge margin and background height all follow that height.
			imgParams.width = (JPUtils.getWidth(mContext) - JPUtils.dip2px(mContext, 22))/2;
			imgParams.height = imgParams.width*190/290;
			listItemView.imgLy.setLayoutParams(imgParams);

			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)listItemView.title.getLayoutParams();
			titleParams.topMargin = imgParams.height;
			listItemView.title.setLayoutParams(titleParams);
			
			RelativeLayout.LayoutParams dujiaParams = (RelativeLayout.LayoutParams)listItemView.dujia.getLayoutParams();
			dujiaParams.topMargin = imgParams.height + JPUtils.dip2px(mContext, 6);
			dujiaParams.leftMargin = JPUtils.dip2px(mContext, 5.5f);
			listItemView.dujia.setLayoutParams(dujiaParams);
			
			RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams)listItemView.bg.getLayoutParams();
			bgParams.height = imgParams.height + JPUtils.dip2px(mContext, 81);
			listItemView.bg.setLayoutParams(bgParams);
			
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}

		// The listener is replaced on every bind, so a reused view opens the item at its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// This reads this list's own keys (id, img, url, hottag, ismail, endtime, num_iid,
				// isbrand). starttime and endtime must be numeric strings, or the tap throws
				// NumberFormatException.
				JPGoodsInfo goodsInfo = new JPGoodsInfo((String)list.get(position).get("id"), (String)list.get(position).get("title"), (String)list.get(position).get("img"), (String)list.get(position).get("url"), (String)list.get(position).get("hottag"), 
						(String)list.get(position).get("sprice"), (String)list.get(position).get("cprice"), (String)list.get(position).get("ismail"), (String)list.get(position).get("status"), 
						Long.parseLong((String)list.get(position).get("starttime")), Long.parseLong((String)list.get(position).get("endtime")), (String)list.get(position).get("taobao_flag"), 
						(String)list.get(position).get("num_iid"), (String)list.get(position).get("isbrand"));
				// mContext must be an Activity for this cast to succeed.
				JPTbInfoActivity.startTbinfoAct((Activity) mContext, goodsInfo, true, false, true);
			}


		});

		return convertView;
	}
}
