/*
 * Builds the side menu: a search header and a list of categories made by pairing two string arrays
 * with a fixed icon table. Views are looked up in onActivityCreated, after onCreateView has
 * inflated them. The first row returns to the main content through the host's sliding menu, and
 * every other row opens the sort list for its category. When hosted by MainTabActivity, the
 * fragment registers to receive touch events and records where each touch went down.
 */
package com.tellalor.qingcangtu.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalor.qingcangtu.bean.JPClassesBean;
import com.tellalor.qingcangtu.listener.OnFragmentTouchListener;
import com.tellalor.qingcangtu.ui.JPSearchResultActivity;
import com.tellalor.qingcangtu.ui.JPSortListActivity;
import com.tellalor.qingcangtu.ui.MainTabActivity;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.ui.manager.BaseFragment;
import com.tellalor.qingcangtu.util.JPUmeng;

import java.util.ArrayList;

public class LeftMenuFragment extends BaseFragment implements OnFragmentTouchListener {

	private View view;
	private ListView mListView;
	private RelativeLayout searchLy;
	private SampleAdapter adapter;
	/**
	 * Indexed by row position in both initSortData and getView, so the zn_sort and en_sort arrays
	 * may hold at most these 11 entries.
	 */
	private int[] icon = {R.drawable.icon_all, R.drawable.icon_fushi, R.drawable.icon_nanzhuang, R.drawable.icon_jujia,
			R.drawable.icon_muying, R.drawable.icon_xiebao, R.drawable.icon_jiu, R.drawable.icon_meishi,
			R.drawable.icon_shuma, R.drawable.icon_meizhuang, R.drawable.icon_wenti};

	/**
	 * znSort and enSort are parallel, so entry i of each forms one bean; sortList holds the same
	 * beans as the adapter, so a click position maps to the shown row.
	 */
	private String[] znSort;
	private String[] enSort;
	private ArrayList<JPClassesBean> sortList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent means the layout_ attributes on the layout's root are not
		// applied.
		view = inflater.inflate(R.layout.jp_left_menu, null);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		searchLy = (RelativeLayout)view.findViewById(R.id.jp_leftmenu_topLy);
		searchLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				JPUmeng.onEvent(getActivity(), "search_left");
				JPSearchResultActivity.startSearchAct(getActivity());
			}
		});
		mListView = (ListView)view.findViewById(R.id.jp_leftmenu_list);
		initSortData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// The analytics event is named after the category's English name.
				JPUmeng.setUmengEvent(getActivity(), sortList.get(position).getEnName());
				// Row 0, the entry that uses icon_all, closes the menu instead of opening a
				// category list.
				if (position == 0) {
					
					if (getActivity() != null && getActivity() instanceof MainTabActivity) {
						((MainTabActivity) getActivity()).getSlidingMenu().showContent();
					}
				} else {
					
					JPSortListActivity.startSortListAct(getActivity(), sortList.get(position));
				}	
			}
		});
		// Without this registration, onFragmentTouch receives no events.
		if (getActivity() != null && getActivity() instanceof MainTabActivity) {
			((MainTabActivity) getActivity()).registerOnFragmentTouchListener(this);
		}
	}
	
	public class SampleAdapter extends ArrayAdapter<JPClassesBean> {

		public SampleAdapter(Context context) {
			
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.jp_leftmenu_item, null);
			}
			
			JPClassesBean classes = getItem(position);
			TextView textView = (TextView) convertView.findViewById(R.id.jp_leftmenu_item_text);
			textView.setText(classes.getZhName());
			// Colour and icon are set on every bind because rows are recycled and may carry
			// another row's state.
			textView.setTextColor(getResources().getColor(R.color.leftmenu_text_normal));
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icon[position]), null, null, null);
			ImageView hotView = (ImageView)convertView.findViewById(R.id.jp_leftmenu_item_hot);
			// Rows 2, 3 and 8 show the hot badge; every other row must set GONE explicitly, or a
			// recycled row would keep a VISIBLE badge.
			if (position == 2 || position == 3 || position == 8) {
				hotView.setVisibility(View.VISIBLE);
			} else {
				hotView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	private void initSortData() {
		
		adapter = new SampleAdapter(getActivity());
		znSort = getActivity().getResources().getStringArray(R.array.zn_sort);
		enSort = getActivity().getResources().getStringArray(R.array.en_sort);
		
		sortList = new ArrayList<JPClassesBean>();
		
		for (int i = 0; i < znSort.length; i++) {
			JPClassesBean classes = new JPClassesBean(enSort[i], znSort[i], icon[i]);
			adapter.add(classes);
			sortList.add(classes);
		}
		mListView.setAdapter(adapter);
	}
	private int mLastX;
	private int mLastY;
	
	@Override
	public void onFragmentTouch(MotionEvent ev) {
		int y = (int)ev.getY();
		int x = (int)ev.getX();
		switch (ev.getAction()) {
		// The down position is stored as the reference point for later move events.
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int offsetY = y - mLastY;
			int offsetX = x - mLastX;
			break;
		default:
			
			break;
		}
	}
}
