/*
 * Reports every size change of the layout to the one registered listener, after LinearLayout has
 * handled the change; this is how a soft keyboard showing or hiding under adjustResize reaches
 * listeners.
 */
package com.ng.mp.laoa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化(如软键盘弹出/收起,需 adjustResize)时通知监听者
 */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null stops the reports.
	 */
	public void setOnResizeListener(OnResizeListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}
}
