/*
 * Caches a row's child views in a SparseArray stored as the row view's tag. After the first
 * lookup, repeated binds of a recycled row skip findViewById.
 */
package com.ng.mp.laoa.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子 View 缓存，保存在 convertView 的 tag 中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// Assumes the tag is either unset or this cache; a row whose tag holds something else
		// throws ClassCastException here.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		// A child that findViewById cannot find is cached as null, so that id is searched again on
		// every call.
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}

}
