package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MPMessage;

import java.util.Map;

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
	 * Shows text with every emoticon of MPApplication.mEmoticons_CN_Id drawn as its image, sized
	 * to the text. Shared by the broadcast text rows.
	 */
	public static void setEmoticonText(TextView textView, String text) {
		if (text == null) {
			text = "";
		}
		SpannableString spannable = new SpannableString(text);
		int size = (int) (textView.getTextSize() * 1.3f);
		for (Map.Entry<String, Integer> entry : MPApplication.mEmoticons_CN_Id.entrySet()) {
			String emoticon = entry.getKey();
			int start = text.indexOf(emoticon);
			while (start >= 0) {
				int end = start + emoticon.length();
				if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
					Drawable drawable = textView.getResources().getDrawable(entry.getValue());
					drawable.setBounds(0, 0, size, size);
					spannable.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				start = text.indexOf(emoticon, end);
			}
		}
		textView.setText(spannable);
	}
}
