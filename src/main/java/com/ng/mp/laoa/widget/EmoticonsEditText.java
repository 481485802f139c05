/*
 * An EditText whose every setText passes through replace. replace lays ImageSpans over emoticon
 * codes but leaves the characters in the text, so copying or sending still yields the codes. Other
 * TextViews, such as message bubbles, use the same static replace.
 */
package com.ng.mp.laoa.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.ng.mp.laoa.MPApplication;

/**
 * 输入框: 文字中的表情文字(如"[微笑]")显示为表情图片,文字本身不变
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(replace(this, text), type);
	}

	/**
	 * 把文字中的表情文字换成表情图片(大小随文字),也供消息气泡的 TextView 使用
	 */
	public static CharSequence replace(TextView view, CharSequence text) {
		// Empty text is returned untouched, and so is any text while the emoticon table is not
		// loaded.
		if (text == null || text.length() == 0 || MPApplication.mEmoticons == null)
			return text;
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		String content = text.toString();
		// Each image is 1.3 times the text size, so 20 px text gives 26 px icons.
		int size = (int) (view.getTextSize() * 1.3f);
		for (String emoticon : MPApplication.mEmoticons) {
			Integer id = MPApplication.mEmoticons_CN_Id.get(emoticon);
			if (id == null)
				continue;
			int start = content.indexOf(emoticon);
			while (start != -1) {
				int end = start + emoticon.length();
				// Skips a range already covered by an ImageSpan, such as a shorter code inside a
				// longer one that was replaced earlier.
				if (builder.getSpans(start, end, ImageSpan.class).length == 0) {
					Drawable drawable = view.getResources().getDrawable(id);
					drawable.setBounds(0, 0, size, size);
					builder.setSpan(new ImageSpan(drawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The search resumes after each match, so identical codes in a row each get their
				// own image.
				start = content.indexOf(emoticon, end);
			}
		}
		return builder;
	}
}
