/*
 * A row type that adds no views and fills nothing. Constructing it only hands the message and
 * context to the base item.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;

import com.ng.mp.laoa.model.Broadcast48Message;

/**
 * The -1005 "history" separator. Broadcast48MessageItem draws it from message_history_line itself,
 * so both hooks do nothing.
 */
public class Broadcast48HistoryLineMessageItem extends Broadcast48MessageItem {

	public Broadcast48HistoryLineMessageItem(Broadcast48Message msg, Context context) {
		super(msg, context);
	}

	@Override
	protected void onInitViews() {
	}

	@Override
	protected void onFillMessage() {
	}
}
