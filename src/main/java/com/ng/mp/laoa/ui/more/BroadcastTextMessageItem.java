/*
 * Text row of the broadcast list. It inflates the text layout into the base item's container and
 * fills it from the message content through TextMessageItem.setEmoticonText, so a null content
 * shows as empty.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.BroadcastMessage;
import com.ng.mp.laoa.ui.message.TextMessageItem;

/**
 * Text row: the user's broadcast text or a local prompt (id -1000), from getContent().
 */
public class BroadcastTextMessageItem extends BroadcastMessageItem {
	private TextView mTxtContent;

	public BroadcastTextMessageItem(BroadcastMessage msg, Context context) {
		super(msg, context);
	}

	@Override
	protected void onInitViews() {
		// Uses the same message_text layout as the chat text bubble.
		View view = mInflater.inflate(R.layout.message_text, null);
		mLayoutMessageContainer.addView(view);
		mTxtContent = (TextView) view.findViewById(R.id.message_txt_msgtext);
	}

	@Override
	protected void onFillMessage() {
		TextMessageItem.setEmoticonText(mTxtContent, mMsg.getContent());
	}
}
