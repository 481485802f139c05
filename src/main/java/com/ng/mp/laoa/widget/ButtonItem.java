/*
 * A clickable row widget that inflates an icon view and a text view into itself, fills them from
 * XML attributes or from setters, and on a click anywhere on the row forwards the clicked view and
 * the attached AppDiscoverItem to a registered listener. The item is stored only so it can be
 * handed to that listener, and nothing else in the row reads it.
 */
package com.ng.mp.laoa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.AppDiscoverItem;

public class ButtonItem extends RelativeLayout implements View.OnClickListener {
	private String text;
	private Drawable drawable;
	private ImageView mImgTitle;
	private TextView mTxtContent;
	private AppDiscoverItem appDiscoverItem;
	private OnButtonItemClickListener onButtonItemClickListener;

	public ButtonItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text and icon are read before init() runs because init() applies whichever of them is
		// already set.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.buttonItem);
		text = a.getString(R.styleable.buttonItem_bi0_text);
		drawable = a.getDrawable(R.styleable.buttonItem_bi1_icon);
		a.recycle();
		init();
	}

	public ButtonItem(Context context) {
		super(context);
		init();
	}

	public AppDiscoverItem getAppDiscoverItem() {
		return appDiscoverItem;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public ImageView getmImgTitle() {
		return mImgTitle;
	}

	public OnButtonItemClickListener getOnButtonItemClickListener() {
		return onButtonItemClickListener;
	}

	public String getText() {
		return text;
	}

	/**
	 * Every constructor calls this. It has to run before any setter, because the setters write
	 * into the two child views it looks up.
	 */
	private void init() {
		inflate(getContext(), R.layout.widget_button_item, this);
		this.mImgTitle = (ImageView) this.findViewById(R.id.img_title);
		this.mTxtContent = (TextView) this.findViewById(R.id.txt_content);
		this.setOnClickListener(this);
		if (text != null && text.length() != 0){
			mTxtContent.setText(text);
		}
		if (drawable != null){
			mImgTitle.setImageDrawable(drawable);
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener registered, clicks are dropped silently. The item passed along is null
		// if setAppDiscoverItem was never called.
		if (onButtonItemClickListener != null){
			onButtonItemClickListener.onClick(v, appDiscoverItem);
		}
	}

	public void setAppDiscoverItem(AppDiscoverItem appDiscoverItem) {
		this.appDiscoverItem = appDiscoverItem;
	}

	/**
	 * A null drawable is stored, but the icon already on screen stays.
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		if (drawable != null){
			mImgTitle.setImageDrawable(drawable);
		}
	}

	public void setmImgTitle(ImageView mImgTitle) {
		this.mImgTitle = mImgTitle;
	}

	public void setOnButtonItemClickListener(
			OnButtonItemClickListener onButtonItemClickListener) {
		this.onButtonItemClickListener = onButtonItemClickListener;
	}

	/**
	 * Null or empty text is stored, but the text already on screen stays.
	 */
	public void setText(String text) {
		this.text = text;
		if (text != null && text.length() != 0){
			mTxtContent.setText(text);
		}
	}
	
	public interface OnButtonItemClickListener{
		public void onClick(View button, AppDiscoverItem item);
	}
}
