// Stand-in for com.bluemor.reddotface.view.DragLayout (a demo app's class, never published), with the app's
// setInterceptTouchable. A FrameLayout: child 0 is the left menu, the last child the main content, which is
// dragged right (open) and left (close) through support-v4's ViewDragHelper.
package com.bluemor.reddotface.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private ViewDragHelper mDragHelper;
	private View mMainView;
	private int mRange;
	private int mMainLeft;
	private Status mStatus = Status.Close;
	private DragListener mDragListener;
	private boolean mInterceptTouchable = true;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == mMainView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return mRange;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return Math.max(0, Math.min(left, mRange));
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				boolean open = xvel > 0 || (xvel == 0 && mMainLeft > mRange / 2);
				mDragHelper.settleCapturedViewAt(open ? mRange : 0, 0);
				ViewCompat.postInvalidateOnAnimation(DragLayout.this);
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mMainLeft = left;
				setStatus(left == 0 ? Status.Close : (left == mRange ? Status.Open : Status.Drag));
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMainView = getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRange = (int) (w * 0.6f);
		mMainLeft = mStatus == Status.Open ? mRange : 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mMainView != null) {
			mMainView.offsetLeftAndRight(mMainLeft);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves every gesture to the content (e.g. a ViewPager's swipes).
		return mInterceptTouchable && mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public void open() {
		moveTo(true);
	}

	public void close() {
		moveTo(false);
	}

	private void moveTo(boolean open) {
		mDragHelper.abort();
		mMainLeft = open ? mRange : 0;
		if (mMainView != null) {
			mMainView.offsetLeftAndRight(mMainLeft - mMainView.getLeft());
		}
		setStatus(open ? Status.Open : Status.Close);
	}

	private void setStatus(Status status) {
		Status last = mStatus;
		mStatus = status;
		if (mDragListener == null) {
			return;
		}
		mDragListener.onDrag(status == Status.Open ? 1f : (mRange == 0 ? 0f : mMainLeft / (float) mRange));
		if (status != last && status == Status.Open) {
			mDragListener.onOpen();
		} else if (status != last && status == Status.Close) {
			mDragListener.onClose();
		}
	}

	public Status getStatus() {
		return mStatus;
	}

	public void setDragListener(DragListener dragListener) {
		mDragListener = dragListener;
	}

	public void setInterceptTouchable(boolean interceptTouchable) {
		mInterceptTouchable = interceptTouchable;
	}
}
