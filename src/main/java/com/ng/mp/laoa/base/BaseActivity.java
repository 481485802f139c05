/*
 * Base for every screen. It provides a reusable loading dialog, toast helpers and an edge swipe
 * that drags the whole content view right and closes the screen. It also shows system notices
 * while the screen is in the foreground. The notice receiver is registered in onResume and
 * unregistered in onPause, so only the resumed screen shows a broadcast notice. The swipe state
 * fields are shared across successive calls to dispatchTouchEvent within one gesture.
 */
package com.ng.mp.laoa.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.dialog.SimpleListDialog;
import com.ng.mp.laoa.model.Notice;
import com.ng.mp.laoa.ui.start.NoticeDialogAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * 所有界面的基类：加载框、Toast、从左边缘右滑返回，以及在前台时显示系统公告
 */
public abstract class BaseActivity extends FragmentActivity {
	/** 从屏幕左边缘多宽的范围内开始的拖动才算右滑返回(dp) */
	private static final int SWIPE_EDGE_DP = 24;
	/**
	 * Lets subclasses and anonymous inner classes reach the activity as a Context without writing
	 * the outer-class qualifier.
	 */
	protected Context context = this;
	/**
	 * Ignores JSON properties that have no matching field, so extra fields in server responses do
	 * not make deserialization throw.
	 */
	protected ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	/**
	 * Read once in onCreate from the display metrics; it is not refreshed after a configuration
	 * change within the same instance.
	 */
	protected int mScreenWidth;
	private Dialog mLoadingDialog;
	/**
	 * Checked first in dispatchTouchEvent; when false, every event goes straight to the normal
	 * dispatch.
	 */
	private boolean mSwipeBackEnable = true;
	/**
	 * mEdgeDown is set on ACTION_DOWN when the touch starts inside the left edge band. mSwiping
	 * becomes true once the drag qualifies as a swipe and stays true until UP or CANCEL.
	 */
	private boolean mEdgeDown = false;
	private boolean mSwiping = false;
	/**
	 * Start point of the current gesture; every later dx and vertical distance is measured from
	 * here.
	 */
	private float mDownX, mDownY;

	/**
	 * Shows the notices carried in the broadcast as a list dialog whose single button only
	 * dismisses it.
	 */
	private BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			ArrayList<Notice> notices = intent.getParcelableArrayListExtra(Config.KEY_SYSTEM_NOTICE);
			// An empty or missing list shows nothing. A finishing activity is skipped because
			// showing a dialog on it can fail.
			if (notices == null || notices.size() == 0 || isFinishing()) {
				return;
			}
			final SimpleListDialog dialog = new SimpleListDialog(BaseActivity.this);
			dialog.setTitle("系统公告");
			dialog.setAdapter(new NoticeDialogAdapter(BaseActivity.this, notices));
			dialog.setButton1("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					dialog.dismiss();
				}
			}, true);
			dialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for subclasses that size views by screen width.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	protected abstract void findView();

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with the unregister in onPause: unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(mNoticeReceiver, new IntentFilter(Config.ACTION_SYSTEM_NOTICE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNoticeReceiver);
	}

	@Override
	protected void onDestroy() {
		// Dismisses before the window goes away, so a still-showing loading dialog is not left
		// attached to a destroyed activity.
		dismissLoadingDialog();
		super.onDestroy();
	}

	public void showLoadingDialog() {
		showLoadingDialog("正在加载...");
	}

	public void showLoadingDialog(String message) {
		// Skips showing on a finishing activity, where adding a dialog window can fail.
		if (isFinishing()) {
			return;
		}
		// The dialog is created once and reused; later calls only change its text, so repeated
		// calls never stack several dialogs.
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(this, R.style.BaseDialogTheme);
			mLoadingDialog.setContentView(R.layout.dialog_loading);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		((TextView) mLoadingDialog.findViewById(R.id.dialog_loading_text)).setText(message);
		// Calling while it is already showing just updates the message.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 是否允许从屏幕左边缘向右滑动关闭当前界面，默认允许
	 */
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With swipe disabled, touches pass through untouched and no swipe state is updated.
		if (!mSwipeBackEnable) {
			return super.dispatchTouchEvent(ev);
		}
		View content = findViewById(android.R.id.content);
		// Computed before the switch from the previous down point. On ACTION_DOWN this value is
		// stale and not used; on later events it is the horizontal distance from the gesture
		// start.
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// The band is measured in pixels: at density 2.0 the edge is 24 × 2 = 48 px, so a
			// touch starting at x = 40 qualifies and one at x = 60 does not.
			mEdgeDown = mDownX < SWIPE_EDGE_DP * getResources().getDisplayMetrics().density;
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Three conditions must all hold: the gesture started at the edge, the drag has passed
			// the touch slop, and it is more horizontal than vertical. Example: with a slop of 16
			// px, moving 30 px right and 10 px down starts the swipe, while moving 30 px right and
			// 40 px down does not.
			if (mEdgeDown && !mSwiping && dx > ViewConfiguration.get(this).getScaledTouchSlop()
					&& dx > Math.abs(ev.getY() - mDownY)) {
				// 手势接管后取消子 View 已收到的触摸
				mSwiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// Clamped at 0 so dragging back past the start point cannot move the content left.
				// Returning true keeps further moves away from the children.
				ViewHelper.setTranslationX(content, Math.max(0, dx));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mEdgeDown = false;
			if (mSwiping) {
				mSwiping = false;
				// 滑过三分之一屏宽即关闭，否则回弹
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3) {
					finish();
					overridePendingTransition(0, 0);
				} else {
					// A CANCEL, or an UP short of one third of the width, animates the content
					// back to 0 over 150 ms. Example: width 1080 gives a threshold of 360 px
					// (integer division), so releasing at dx 400 closes and at dx 300 snaps back.
					ViewPropertyAnimator.animate(content).translationX(0).setDuration(150);
				}
				return true;
			}
			break;
		}
		// Every event the swipe did not consume reaches the normal view hierarchy, including
		// ACTION_DOWN, so children still see the start of each gesture.
		return super.dispatchTouchEvent(ev);
	}

}
