/*
 * Fills a list with goods rows, each built from one string-valued map in goodsList, and shows a
 * shop-name header above rows whose position is a key of the shop map. getView inflates and sizes
 * a row only when no recycled view is given, and caches its child views in a HolderView tag. Every
 * call then rebinds the image, title, badge, price text and purchase button from that row's map.
 * Tapping a row packs the raw map values into a JPGoodsInfo and opens JPTbInfoActivity, so the
 * context must be an Activity.
 */
package com.tellalor.qingcangtu.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class JPZcAdapter extends BaseAdapter {
	private Map<Integer, String> map;
	private Context mContext;
	private ArrayList<Map<String, Object>> goodsList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public JPZcAdapter(Context context, Map<Integer, String> map,
			ArrayList<Map<String, Object>> goodsList,
			DisplayImageOptions options, ImageLoader imageLoader) {
		mContext = context;
		this.map = map;
		this.goodsList = goodsList;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	/**
	 * Returns the position itself rather than the goods map, so callers of getItem get an Integer.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		// Sizing is done only for fresh inflations, because a recycled row already carries the
		// adjusted layout params.
		if (convertView == null) {
			HolderView holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jp_zc_detail_singlelist, null);

			holderView.shopnameLy = (RelativeLayout) convertView
					.findViewById(R.id.zc_shopnameLy);
			holderView.shopname = (TextView) convertView
					.findViewById(R.id.zc_shopname);
			holderView.goodsImg = (ImageView) convertView
					.findViewById(R.id.zc_goodsImg);
			holderView.dujia = (ImageView) convertView
					.findViewById(R.id.zc_dujia);
			holderView.title = (TextView) convertView
					.findViewById(R.id.zc_title);
			holderView.cpirce = (TextView) convertView
					.findViewById(R.id.zc_cprice);
			holderView.oprice = (TextView) convertView
					.findViewById(R.id.zc_oprice);
			holderView.toBuy = (TextView) convertView
					.findViewById(R.id.zc_tobuy);
			holderView.itemBg = (ImageView) convertView
					.findViewById(R.id.zc_item_bg);
			holderView.zcInfo = (RelativeLayout) convertView
					.findViewById(R.id.zc_goods_info);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holderView.goodsImg
					.getLayoutParams();
			// Image width is 220/480 of the JPUtils.getWidth value, and the height keeps a 290:190
			// ratio using integer division; for a width of 480 this gives 220 and then 220*190/290
			// = 144.
			lp.width = JPUtils.getWidth(mContext) * 220 / 480;
			lp.height = lp.width * 190 / 290;
			holderView.goodsImg.setLayoutParams(lp);

			RelativeLayout.LayoutParams zcInfoParams = (RelativeLayout.LayoutParams) holderView.zcInfo
					.getLayoutParams();
			// The info block matches the image height, and the background extends 18dp below it.
			zcInfoParams.height = lp.height;
			holderView.zcInfo.setLayoutParams(zcInfoParams);

			RelativeLayout.LayoutParams itemBgParams = (RelativeLayout.LayoutParams) holderView.itemBg
					.getLayoutParams();
			itemBgParams.height = lp.height + JPUtils.dip2px(mContext, 18);
			holderView.itemBg.setLayoutParams(itemBgParams);

			convertView.setTag(holderView);

		}
		final HolderView holder = (HolderView) convertView.getTag();
		String imgurl = "";
		String taobaoFlag = "";
		String title = "";
		String only = "";
		String cprice = "";
		String sprice = "";
		long starttime = 0L;
		String freepost = "";
		String status = "";

		// Rows at a position present in map start a shop and show its name above the goods.
		if (map != null && map.containsKey(position)) {
			holder.shopnameLy.setVisibility(View.VISIBLE);
			holder.shopname.setText(map.get(position));
		} else {
			holder.shopnameLy.setVisibility(View.GONE);
		}
		// The suffix appended to picurl matches the 290:190 ratio the image view is sized to
		// above.
		imgurl = (String) goodsList.get(position).get("picurl") + "_290x190.jpg";// 290×190
		taobaoFlag = (String) goodsList.get(position).get("taobao_flag");
		title = (String) goodsList.get(position).get("title");
		only = (String) goodsList.get(position).get("only");
		cprice = (String) goodsList.get(position).get("cprice");
		sprice = (String) goodsList.get(position).get("sprice");
		freepost = (String) goodsList.get(position).get("freepost");
		starttime = Long.parseLong((String) goodsList.get(position).get("starttime"));
		status = (String) goodsList.get(position).get("status");

		imageLoader.displayImage(imgurl,
				holder.goodsImg, options);
		String hd = "";
		// cprice is normalized to two decimals first, so the checks below can test its last
		// characters.
		cprice = new DecimalFormat("0.00").format(Double
				.parseDouble(cprice));
		// The badge is hidden before the only check, so a recycled row does not keep the badge of
		// an earlier item.
		holder.dujia.setVisibility(View.GONE);
		holder.title.setText(title);
		// Worked cases: "12.70" ends with 0 and its tenths digit is 7, so hd becomes "￥12.7".
		// "12.00" fails the second test and keeps "￥12.00" here, then the try block shows "￥12"
		// instead. "12.25" keeps both decimals.
		if (cprice.endsWith("0")
				&& !cprice.substring(cprice.length() - 2,
						cprice.length() - 1).equals("0")) {// .70 .60保留1位小数点
			hd = "￥"
					+ new DecimalFormat("0.0").format(Double
							.parseDouble(cprice));
		} else {// .20 .00保留2位小数点
			hd = "￥" + cprice;
		}
		if (only.equals("1")) {
			holder.dujia.setVisibility(View.VISIBLE);
			holder.title.setText("         " + title);
		}

		// A non-numeric sprice throws NumberFormatException, so the price suffix and the status
		// buttons are skipped for that row.
		try {
			// Whole prices drop their decimals and get a styled first character: spans over range
			// 0 to 1 recolor the ￥ and set it to 14dp.
			if (cprice.endsWith(".00")) {
				cprice = "￥"
						+ new DecimalFormat("0").format(Double
								.parseDouble(cprice));
				SpannableStringBuilder builder1 = new SpannableStringBuilder(
						cprice);
				ForegroundColorSpan colorspan = new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.goodsinfo_des));// 更改首字符（￥）的颜色
				builder1.setSpan(colorspan, 0, 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				AbsoluteSizeSpan absoulute = new AbsoluteSizeSpan(
						JPUtils.dip2px(mContext, 14));// 更改首字符（￥）的字体大小
				builder1.setSpan(absoulute, 0, 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.cpirce.setText(builder1);
			} else {
				holder.cpirce.setText(hd);
			}

			sprice = "￥" + new DecimalFormat("0").format(Double
					.parseDouble(sprice));
			if (sprice.equals("￥0")) {
				sprice = sprice + "  " + "包邮";
			}

			// Button text, background and price color are set only when freepost is "0" and status
			// is "1" through "4"; in any other case these views are left as they were.
			if (freepost.equals("0")) {
				if (status.equals("1")) {// 倒计时
					// Status 1 shows the hour computed by JPUtils.startHour from starttime,
					// followed by the opening text, with a green price and no compound drawables.
					holder.toBuy.setText(JPUtils.startHour(starttime)
							+ "点开抢");
					holder.toBuy.setBackgroundResource(R.drawable.willsold_bg_normal);
					holder.cpirce.setTextColor(mContext.getResources().getColor(
							R.color.cprice_green));
					holder.toBuy.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
				}
				if (status.equals("2")) {// 去抢购
					holder.toBuy.setText("去抢购");
					holder.cpirce.setTextColor(mContext.getResources().getColor(
							R.color.cprice_orange));
					// Status 2 picks the selling background ending in _tmall when taobao_flag is
					// "2", and the _tb one otherwise.
					if (taobaoFlag.equals("2")) {
						holder.toBuy
								.setBackgroundResource(R.drawable.selling_bg_normal_tmall);
					} else {
						holder.toBuy
								.setBackgroundResource(R.drawable.selling_bg_normal_tb);
					}
				}

				// Statuses 3 and 4 share the sold-out background and the goodsinfo_des price
				// color, and differ only in the button text.
				if (status.equals("3")) {// 已售罄
					holder.toBuy.setText("抢光了");
					holder.toBuy
							.setBackgroundResource(R.drawable.soldout_bg_normal);
					holder.cpirce.setTextColor(mContext.getResources().getColor(
							R.color.goodsinfo_des));
					holder.toBuy.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);

				}

				if (status.equals("4")) {// 过期
					holder.toBuy.setText("结束了");
					holder.toBuy
							.setBackgroundResource(R.drawable.soldout_bg_normal);
					holder.cpirce.setTextColor(mContext.getResources().getColor(
							R.color.goodsinfo_des));
					holder.toBuy.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);

				}
			}
		} catch (NumberFormatException e) {
		}

		// A new listener is attached on every bind, replacing the one from the row's previous
		// position, and it reads the map at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity receives the raw string values, so prices here are unformatted, and
				// starttime and dateline are parsed again when the row is tapped.
				JPGoodsInfo goodsinfo = new JPGoodsInfo(
						(String) goodsList.get(position).get("znid"),
						(String) goodsList.get(position).get("title"),
						(String) goodsList.get(position).get("picurl"),
						(String) goodsList.get(position).get("link"),
						(String) goodsList.get(position).get("only"),
						(String) goodsList.get(position).get("sprice"),
						(String) goodsList.get(position).get("cprice"),
						(String) goodsList.get(position).get("freepost"),
						(String) goodsList.get(position).get("status"),
						Long.parseLong((String) goodsList.get(position).get(
								"starttime")),
						Long.parseLong((String) goodsList.get(position).get(
								"dateline")),
						(String) goodsList.get(position).get("taobao_flag"),
						(String) goodsList.get(position).get("num_iids"),
						(String) goodsList.get(position).get("zctag"));
				JPTbInfoActivity.startTbinfoAct((Activity) mContext, goodsinfo,
						true, false, true);

			}
		});

		return convertView;
	}

	/**
	 * Holds the child views looked up once per inflated row, stored as the row's tag so that later
	 * binds skip findViewById.
	 */
	private final class HolderView {
		private RelativeLayout shopnameLy;
		private TextView shopname;
		private ImageView goodsImg;
		private ImageView dujia;
		private TextView title;
		private TextView cpirce;
		private TextView oprice;
		private TextView toBuy;
		private RelativeLayout zcInfo;
		private ImageView itemBg;
	}

}
