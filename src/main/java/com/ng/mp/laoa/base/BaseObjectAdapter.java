/*
 * Base adapter that renders the caller's list directly without copying it. Changes to that list,
 * or a swap via setDataList, appear after the caller calls notifyDataSetChanged. Subclasses supply
 * only getView and use the inherited inflater.
 */
package com.ng.mp.laoa.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用者传入的列表本身（不复制），getItemId 返回位置
 */
public abstract class BaseObjectAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> dataList;

	public BaseObjectAdapter(Context context, List<T> dataList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Created once from the context so subclasses can inflate rows without looking it up per
		// row.
		this.dataList = dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so a list view never asks getItem for a position in it.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		// Assumes a valid position within the current list; anything outside 0 to size − 1 throws.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
