/*
 * A ViewPager that reports short taps to an OnSingleTouchListener. While it holds more than one
 * child view, it asks its parent not to intercept the touch stream, so horizontal drags page this
 * view instead.
 */
package com.ng.mp.laoa.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义viewPager
 */
public class MyViewPager extends ViewPager {

	// 点击监听器
	OnSingleTouchListener onSingleTouchListener;
	/**
	 * Where the finger went down. ACTION_UP measures from this point to tell a tap from a swipe.
	 */
	PointF downPoint = new PointF();

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		boolean handled = false;
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记录手指按下的位置
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			if (getChildCount() > 1){
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:

			// 判断手指移动的距离
			float length = PointF.length(evt.getX() - downPoint.x, evt.getY()
					- downPoint.y);
			// Movement under 5 pixels counts as a tap. Down at (100,100) and up at (102,103) gives
			// a distance of about 3.6, so the listener fires and the method returns without
			// passing the up event to ViewPager.
			if (length < 5) {
				onSingleTouch(this);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			//手指移动时，通知父viewPager不要拦截事件
			if (getChildCount() > 1){
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// An IllegalArgumentException from ViewPager's own handling is printed, and the event is
		// reported as unhandled instead of being thrown on.
		try {
			handled = super.onTouchEvent(evt);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			handled = false;
		}
		return handled;
	}

	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null)
			onSingleTouchListener.onSingleTouch(v);
	}

	/**
	 * 点击监听接口
	 */
	public interface OnSingleTouchListener {
		public void onSingleTouch(View v);
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
}
