/*
 * Text bubble: onInitViews inflates the text layout into the base item's container, and
 * onFillMessage fills it from the message content through setEmoticonText. The broadcast text rows
 * call setEmoticonText as well.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.widget.EmoticonsEditText;

/**
 * Text bubble, also used for the local error notices (id -1000). Emoticon texts show as their
 * images.
 */
public class TextMessageItem extends MessageItem {

	private TextView mTxtContent;

	public TextMessageItem(MPMessage msg, Context ctx, FansModel user) {
		super(msg, ctx, user);
	}

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.message_text, null);
		mLayoutMessageContainer.addView(view);
		mTxtContent = (TextView) view.findViewById(R.id.message_txt_msgtext);
	}

	@Override
	protected void onFillMessage() {
		setEmoticonText(mTxtContent, mMsg.getContent());
	}

	/**
	 * Shows text with its emoticons drawn as their images. Shared by the broadcast text rows.
	 */
	public static void setEmoticonText(TextView textView, String text) {
		// A null text is shown as empty instead of being passed on to EmoticonsEditText.replace,
		// which also receives the TextView itself.
		textView.setText(EmoticonsEditText.replace(textView, text == null ? "" : text));
	}
}
