/*
 * Banner pager that inflates one image page per map in the list and loads its picture from the
 * "img" entry through Universal Image Loader. A tap records an analytics event and opens
 * JPTbInfoActivity with the entry's "link" value. Each page's key is its inflated layout, added to
 * and removed from the ViewPager directly, and no page state is saved or restored.
 */
package com.tellalor.qingcangtu.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.tellalor.qingcangtu.ui.JPTbInfoActivity;
import com.tellalor.qingcangtu.ui.R;

import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter {
	private List<Map<String, Object>> codemap;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context mContext;

	/**
	 * The context must be an Activity, because the click handler casts it; options are passed
	 * unchanged to every displayImage call.
	 */
	public ImagePagerAdapter(Context context, List<Map<String, Object>> codemap,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = context;
		this.codemap = codemap;
		this.imageLoader = imageLoader;
		this.options = options;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return codemap.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		// Inflating with attachToRoot false and then calling addView below adds the layout to the
		// ViewPager once, as the page key that destroyItem later removes.
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
				false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		imageLoader.displayImage(
				(String) codemap.get(position).get("img"),
				imageView, options);
		System.out.println("img:" + codemap.get(position).get("img"));
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "banner");

				// The link is read from the list at click time, so it comes from whatever map is
				// at this position when the image is tapped.
				String url = (String) codemap.get(position).get("link");
				JPTbInfoActivity.startTbinfoAct((Activity) mContext, url,
						false, false, null);

			}
		});
		((ViewPager) view).addView(imageLayout);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
