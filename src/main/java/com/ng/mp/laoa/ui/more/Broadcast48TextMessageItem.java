/*
 * Text row of the Broadcast48 list. It inflates the text layout into the base item's container and
 * fills it from the message's param through TextMessageItem.setEmoticonText, so a null param shows
 * as empty.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.Broadcast48Message;
import com.ng.mp.laoa.ui.message.TextMessageItem;

/**
 * Text row: the user's text or a local prompt (id -1000). Both keep their text in param.
 */
public class Broadcast48TextMessageItem extends Broadcast48MessageItem {
	private TextView mTxtContent;

	public Broadcast48TextMessageItem(Broadcast48Message msg, Context context) {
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
		TextMessageItem.setEmoticonText(mTxtContent, mMsg.getParam());
	}
}
