/*
 * Builds a new row view for every position through Broadcast48MessageItem.getInstance, filling it
 * according to the message's type. convertView is ignored, so no view is recycled.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.model.Broadcast48Message;

import java.util.List;

public class Broadcast48Adapter extends BaseObjectAdapter<Broadcast48Message> {

	public Broadcast48Adapter(Context context, List<Broadcast48Message> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Broadcast48Message msg = getItem(position);
		Broadcast48MessageItem item = Broadcast48MessageItem.getInstance(msg, context);
		item.fillContent(msg.getType());
		return item.getRootView();
	}

}
