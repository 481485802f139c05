/*
 * A MessageItem subclass with empty hooks, so it adds no views and fills no message body.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;

import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MPMessage;

public class NullMessageItem extends MessageItem {

	public NullMessageItem(MPMessage msg, Context ctx, FansModel user) {
		super(msg, ctx, user);
	}

	@Override
	protected void onInitViews() {
	}

	@Override
	protected void onFillMessage() {
	}

}
