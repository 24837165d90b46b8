/*
 * Holds the widgets of one inflated jp_zhe_info row so ZheListAdapter can keep them in the row's
 * view tag.
 */
package com.tellalor.qingcangtu.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ListItemView{
	RelativeLayout imgLy;
	ImageView img;
	TextView title;
	ImageView isbrand;
	ImageView dujia;
	TextView cprice;
	TextView oprice;
	TextView toBuy;
	ImageView isNew;
	ImageView bg;
}
