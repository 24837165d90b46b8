/*
 * A title bar fragment with a back button, a centre logo or text, a right image button, and a
 * right layout holding text and an icon. The host configures it through the setters, which all
 * dereference views assigned in onCreateView and so must be called after it has run. Clicks on the
 * back button either go back or open the parent's sliding menu, depending on the flag set by
 * setTitleLeftImg. Clicks on the right button and on the right layout are passed to the host
 * activity, cast to TitleItemClickLinstener.
 */
package com.tellalor.qingcangtu.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.ui.manager.BaseMenuActivity;
import com.tellalor.qingcangtu.util.JPUtils;

public class TitleBar extends Fragment implements View.OnClickListener {
	private ImageView backBtn;
	private ImageView rightBtn;
	private LinearLayout rightLy;
	private TextView rightText;
	private ImageView rightLeftIcon;
	private ImageView centerlogo;
	private TextView centerText;
	/**
	 * When true, the back button acts as a menu opener instead of going back.
	 */
	private boolean isImg = false;
	
	/**
	 * The host activity must implement this interface, because onClick casts getActivity() to it
	 * when the right button or the right layout is tapped.
	 */
	public interface TitleItemClickLinstener {
		public void disposeTitleBarBtn(int id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.jp_title, container, false);
		backBtn = (ImageView) view.findViewById(R.id.jp_title_back);
		centerlogo = (ImageView) view.findViewById(R.id.jp_title_logo);
		centerText = (TextView) view.findViewById(R.id.jp_title_text);
		rightBtn = (ImageView) view.findViewById(R.id.jp_title_more);
		rightLy = (LinearLayout)view.findViewById(R.id.jp_title_rightLy);
		rightText = (TextView)view.findViewById(R.id.jp_title_right_text);
		rightLeftIcon = (ImageView)view.findViewById(R.id.jp_title_right_leftIcon);
		
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// The right layout shares this listener and reaches onClick's default branch.
		rightLy.setOnClickListener(this);
		return view;
	}

	public void setBackBtn(boolean isVisibility) {
		if (isVisibility) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置右边按钮
	 */
	public void setRightBtnVisi(boolean isVisibility) {
		if (isVisibility)
			rightBtn.setVisibility(View.VISIBLE);
		else
			rightBtn.setVisibility(View.GONE);
	}

	/**
	 * Setting an image also makes the button visible.
	 */
	public void setRightBtnBg(int rid) {
		rightBtn.setImageResource(rid);
		setRightBtnVisi(true);
	}

	public void showText(int resid) {
		centerlogo.setVisibility(View.GONE);
		centerText.setVisibility(View.VISIBLE);
		centerText.setText(resid);
	}

	/**
	 * Hides the logo and shows the text view even when text is null or empty; in that case the
	 * previous text stays.
	 */
	public void showText(String text) {
		centerlogo.setVisibility(View.GONE);
		centerText.setVisibility(View.VISIBLE);
		if (text != null && !"".equals(text))
			centerText.setText(text);

	}
	
	/**
	 * 标题和标题左边的按钮互斥顯示
	 */
	public void showOnlyText(int resid) {
		backBtn.setVisibility(View.GONE);
		showText(resid);
	}
	
	/**
	 * Text size is in sp; the added rules keep the title between the back and more buttons so long
	 * text does not overlap them.
	 */
	public void showText(String text, int textSize) {
		showText(text);
		centerText.setTextSize(textSize);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) centerText
				.getLayoutParams();
		lp.addRule(RelativeLayout.RIGHT_OF ,R.id.jp_title_back);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.jp_title_more);
		centerText.setLayoutParams(lp);
	}

	public void setTitleLeftImg(boolean isimg) {
		isImg = isimg;
		if (isimg) {
			backBtn.setImageResource(R.drawable.top_search_bg);
		} else {
			backBtn.setImageResource(R.drawable.jp_back_btnbg);
		}
	}
	
	/**
	 * When hasRightBtn is true, the title text is not set here at all. textColor is a colour
	 * resource id. A non-zero rightTextBg gives a small 10 sp badge style, and 0 gives plain 15 sp
	 * text.
	 */
	public void showTextAndAction(int resid , String rightInfo , Drawable icon , int rightLyBg , int rightTextBg , boolean hasRightBtn , int textColor) {
		if(!hasRightBtn)
			showOnlyText(resid);
		rightLy.setVisibility(View.VISIBLE);
		rightLy.setBackgroundResource(rightLyBg);
		
		// A rightInfo of "0" hides the text the same way null does.
		if(rightInfo == null || rightInfo.equals("0")) {
			
			rightText.setVisibility(View.GONE);
		} else {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(rightInfo);
			rightText.setTextColor(getResources().getColor(textColor));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rightText.getLayoutParams();
			if (rightTextBg != 0) {
				
				rightText.setBackgroundResource(rightTextBg);
				rightText.setTextSize(10);
				rightText.setPadding(0, 0, JPUtils.dip2px(getActivity(), 2), JPUtils.dip2px(getActivity(), 5));
				params.setMargins(JPUtils.dip2px(getActivity(), 5), JPUtils.dip2px(getActivity(), 2), 0, 0);
				rightText.setLayoutParams(params);
			} else {
				
				rightText.setTextSize(15);
				rightText.setPadding(0, 0, 0, 0);
				
				params.setMargins(0, JPUtils.dip2px(getActivity(), 2), 0, 0);
			}
		}
		rightLeftIcon.setBackgroundDrawable(icon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jp_title_back:
			// The sliding menu belongs to the parent of the host activity and opens only when that
			// parent is a BaseMenuActivity.
			if(!isImg) {
				getActivity().onBackPressed();
			} else {
				if (getActivity().getParent() instanceof BaseMenuActivity) {
					((BaseMenuActivity) (getActivity().getParent())).getSlidingMenu().showMenu(false);
				}
			}
			break;
		case R.id.jp_title_more:
			((TitleItemClickLinstener)(getActivity())).disposeTitleBarBtn(v.getId());
			break;
			
		// No click listener is set on the title text or the logo, so these cases are never reached
		// from this fragment's own wiring.
		case R.id.jp_title_text:
		case R.id.jp_title_logo:
			
			break;
		// Handles the right layout, jp_title_rightLy, which shares this listener.
		default:
			((TitleItemClickLinstener)(getActivity())).disposeTitleBarBtn(v.getId());
			break;
		}
	}
}
