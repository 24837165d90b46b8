/*
 * Adds nothing to CompoundButton; having only the two-argument constructor, it is built by layout
 * inflation.
 */
package com.tellalor.qingcangtu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a tap toggles it and tells its OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
