/*
 * A title bar with a left text button, a title, and a right side that shows either an image button
 * or, when right text is given, a text button in its place. Text, sizes, colours, backgrounds and
 * visibility come from XML attributes read once in the constructor and applied in init(). Clicking
 * the left button calls the listener's onLeftClick and then finishes the host activity. Title and
 * right clicks go only to the listener.
 */
package com.ng.mp.laoa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;

public class TitleBar extends LinearLayout implements View.OnClickListener{
	private TextView mBtnLeft;
	private TextView mTxtTitle;
	private ImageView mBtnRight;
	private TextView mTxtRight;
	/**
	 * Optional. With none set, a click on the left button still finishes the activity, and other
	 * clicks do nothing.
	 */
	private OnTitleBarClickListener onTitleBarClickListener = null;
	private String titleTxt;
	private String leftTxt;
	private String rightTxt;
	private float titleSize;
	private float leftSize;
	private float rightSize;
	private int titleColor;
	private int leftColor;
	private int rightColor;
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Drawable backGroudDrawable;
	private boolean leftVisible;
	private boolean rightVisible;
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices are positions within the titleBar styleable. Sizes are read in pixels; missing ones
		// default to 18sp and 16sp, missing colors to white, and both buttons default to visible.
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.titleBar);
		// applyDimension turns the sp defaults into pixels: with a scaled density of 2.0, 18sp
		// becomes 36px and 16sp becomes 32px.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// title文本
		titleTxt = a.getString(R.styleable.titleBar_tb00_title);
		// title左按钮文字
		leftTxt = a.getString(R.styleable.titleBar_tb01_leftText);
		// title右按钮文字
		rightTxt = a.getString(R.styleable.titleBar_tb02_rightText);
		// title文字字体大小
		titleSize = a.getDimension(R.styleable.titleBar_tb03_titleSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm));
		// 左按钮字体大小
		leftSize = a.getDimension(R.styleable.titleBar_tb04_leftSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 右按钮字体大小
		rightSize = a.getDimension(R.styleable.titleBar_tb05_rightSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 标题字体颜色
		titleColor = a.getColor(R.styleable.titleBar_tb06_titleColor, Color.WHITE);
		// 左按钮字体颜色
		leftColor = a.getColor(R.styleable.titleBar_tb07_leftColor, Color.WHITE);
		// 右按钮字体颜色
		rightColor = a.getColor(R.styleable.titleBar_tb08_rightColor, Color.WHITE);
		// 左按钮背景
		leftDrawable = a
				.getDrawable(R.styleable.titleBar_tb09_leftBackground);
		// 右按钮图片
		rightDrawable = a.getDrawable(R.styleable.titleBar_tb10_rightImage);
		// 背景
		backGroudDrawable = a
				.getDrawable(R.styleable.titleBar_tb11_background);
		// 左右按钮是否可见
		leftVisible = a.getBoolean(R.styleable.titleBar_tb12_leftVisible, true);
		rightVisible = a.getBoolean(R.styleable.titleBar_tb13_rightVisible, true);
		a.recycle();
		
		// init() runs after the attributes are read because it applies every field set above.
		init(context);
		
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// The ids looked up below must exist in this inflated layout.
		inflate(getContext(), R.layout.widget_title_bar, this);
		this.mBtnLeft = (TextView) this
				.findViewById(R.id.txt_btn_left);
		this.mBtnRight = (ImageView) this
				.findViewById(R.id.btn_right);
		this.mTxtTitle = (TextView) this.findViewById(R.id.txt_title);
		this.mTxtRight = (TextView) this.findViewById(R.id.btn_right_text);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mTxtTitle.setOnClickListener(this);
		//初始化按钮的显示
		if (leftVisible){
			mBtnLeft.setVisibility(VISIBLE);
		}else{
			// INVISIBLE rather than GONE, so the hidden button still takes up its space.
			mBtnLeft.setVisibility(INVISIBLE);
		}
		if (rightVisible){
			mBtnRight.setVisibility(VISIBLE);
		}else{
			mBtnRight.setVisibility(INVISIBLE);
		}
		// Non-empty right text overrides rightVisible: the image button is hidden, and the text
		// button is shown in its place with the right colour and size.
		if (rightTxt != null && rightTxt.length() != 0){
			mBtnRight.setVisibility(INVISIBLE);
			mTxtRight.setVisibility(VISIBLE);
			mTxtRight.setText(rightTxt);
			mTxtRight.setTextColor(rightColor);
			// Sizes were already turned into pixels in the constructor, so they are applied with
			// the PX unit to avoid scaling them a second time.
			mTxtRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize);
			mTxtRight.setOnClickListener(this);
			if (leftDrawable != null) {
				// The left background is reused here as a new instance from its constant state, so
				// the two views don't share one drawable's bounds and state.
				mTxtRight.setBackgroundDrawable(leftDrawable.getConstantState().newDrawable());
			}
		}
		mBtnLeft.setTextColor(leftColor);
		mBtnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize);
		mBtnLeft.setOnClickListener(this);
		if (leftDrawable != null) {
			mBtnLeft.setBackgroundDrawable(leftDrawable);
		}
		if (leftTxt != null && leftTxt.length() != 0) {
			mBtnLeft.setText(leftTxt);
		}
		if (rightDrawable != null) {
			mBtnRight.setImageDrawable(rightDrawable);
		}
		// The title is set here even when it is null, unlike setTitleTxt, which ignores null or
		// empty text.
		mTxtTitle.setText(titleTxt);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		mTxtTitle.setTextColor(titleColor);
		if (backGroudDrawable != null) {
			this.setBackgroundDrawable(backGroudDrawable);
		}
	}

	@Override
	public void onClick(View v) {
		// This acts only while the left button is visible. The listener runs first, and then the
		// context is cast to BaseActivity and finished. If the context is not a BaseActivity, the
		// exception is caught and printed, and the activity stays open.
		if (v == mBtnLeft && mBtnLeft.getVisibility() == VISIBLE) {
			try {
				if (onTitleBarClickListener != null) {
					onTitleBarClickListener.onLeftClick();
				}
				((BaseActivity)getContext()).finish();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// Left clicks also reach this switch but match no case.
		if (onTitleBarClickListener != null) {
			switch (v.getId()) {
			case R.id.txt_title:
				onTitleBarClickListener.onTitleClick();
				break;

			case R.id.btn_right:
			case R.id.btn_right_text:
				onTitleBarClickListener.onRightClick();
				break;

			default:
				break;
			}
		}
	}	
	public TextView getmTxtTitle() {
		return mTxtTitle;
	}

	public void setmTxtTitle(TextView mTxtTitle) {
		this.mTxtTitle = mTxtTitle;
	}

	public OnTitleBarClickListener getOnTitleBarClickListener() {
		return onTitleBarClickListener;
	}

	public void setOnTitleBarClickListener(
			OnTitleBarClickListener onTitleBarClickListener) {
		this.onTitleBarClickListener = onTitleBarClickListener;
	}

	public String getTitleTxt() {
		return titleTxt;
	}

	/**
	 * Null or empty text is stored, but the title on screen stays as it was.
	 */
	public void setTitleTxt(String titleTxt) {
		this.titleTxt = titleTxt;
		if (titleTxt != null && titleTxt.length() != 0){
			this.mTxtTitle.setText(titleTxt);
		}
	}
	
	/**
	 * 设置右按钮文字
	 * @param rightTxt
	 */
	public void setRightTxt(String rightTxt) {
		// Makes the same swap as init() for text set at run time. Null or empty input changes
		// nothing, and the value goes only to the views, not to the rightTxt field.
		if (rightTxt != null && rightTxt.length() != 0){
			mTxtRight.setText(rightTxt);
			mBtnRight.setVisibility(INVISIBLE);
			mTxtRight.setVisibility(VISIBLE);
			mTxtRight.setText(rightTxt);
			mTxtRight.setTextColor(rightColor);
			mTxtRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize);
			mTxtRight.setOnClickListener(this);
			if (leftDrawable != null) {
				mTxtRight.setBackgroundDrawable(leftDrawable.getConstantState().newDrawable());
			}
		}
	}

	public ImageView getmBtnRight() {
		return mBtnRight;
	}

	public void setmBtnRight(ImageView mBtnRight) {
		this.mBtnRight = mBtnRight;
	}

	/**
	 * Callbacks for the three tappable areas. onLeftClick runs just before the host activity is
	 * finished.
	 */
	public interface OnTitleBarClickListener {
		public void onLeftClick();

		public void onRightClick();

		public void onTitleClick();
	}
}
