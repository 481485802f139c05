/*
 * A red pill-shaped number label that inserts itself into one tab of a TabWidget when it is
 * constructed. It is pinned to the tab's top-right corner and stays hidden until show is called.
 * Set its text with setText, then switch it with show and hide.
 */
package com.ng.mp.laoa.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * 显示在标签右上角的红色数字角标,默认隐藏
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, TabWidget target, int tabIndex) {
		super(context);
		// The tab's view must be a ViewGroup; otherwise this cast throws ClassCastException.
		init((ViewGroup) target.getChildTabViewAt(tabIndex));
	}

	private void init(ViewGroup tab) {
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setMinWidth((int) (18 * density));
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		// The 9 dp radius is half the 18 dp minimum width, so narrow badges get fully rounded
		// ends.
		float r = 9 * density;
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		// Sits 3 dp below the top edge and 12 dp in from the right edge of the tab.
		lp.setMargins(0, (int) (3 * density), (int) (12 * density), 0);
		setLayoutParams(lp);
		setVisibility(View.GONE);

		FrameLayout container = new FrameLayout(getContext());
		if (tab instanceof LinearLayout) {
			// 线性布局中角标容器会被挤到最后,先把标签原有的内容移进容器
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(((LinearLayout) tab).getOrientation());
			content.setGravity(Gravity.CENTER);
			// Always takes index 0, because each child must be removed from the tab before it can
			// be added to content; the icon and the title move in order and keep the tab's
			// orientation.
			while (tab.getChildCount() > 0) {
				View child = tab.getChildAt(0);
				tab.removeViewAt(0);
				content.addView(child);
			}
			container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// A LinearLayout tab now has the container as its only child, filling the tab, so the
		// badge overlays the original content; for other tab types the container is added on top
		// of the existing children.
		tab.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
