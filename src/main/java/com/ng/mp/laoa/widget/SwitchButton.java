/*
 * A CheckBox whose box is drawn by the switch_button drawable, with its background removed so that
 * only that drawable shows.
 */
package com.ng.mp.laoa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ng.mp.laoa.R;

/**
 * 开关按钮: 选中为开。外观来自 switch_button 选择器
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(R.drawable.switch_button);
		setBackgroundDrawable(null);
	}
}
