/*
 * Dialog that places a single text field in the content area of BaseDialog and offers one or two
 * buttons. The constructor sets the layout and then looks up the field, so the field exists before
 * any other method runs; getText trims the entry and turns an empty result into null.
 */
package com.ng.mp.laoa.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.ng.mp.laoa.R;

/**
 * Title: EditTextDialog
 * <p>
 * Description: 自定义带Edittext dialog
 * <p>
 */
public class EditTextDialog extends BaseDialog {

	private BootstrapEditText mEtEnter;

	public EditTextDialog(Context context) {
		super(context);
		// Must come before the lookup below, because the field is found inside this layout.
		setDialogContentView(R.layout.include_dialog_edittext);
		mEtEnter = (BootstrapEditText) findViewById(R.id.dialog_edittext_enter);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	/**
	 * 给按钮设置标题及监听器
	 * 
	 * @param text
	 *            按钮名称
	 * @param listener
	 *            监听器
	 */
	public void setButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		super.setButton1(text, listener, true);
	}

	
	/**
	 * 给按钮设置标题及监听器
	 * 
	 * @param text1
	 *            按钮1名称
	 * @param listener1
	 *            监听器
	 */
	public void setButton(CharSequence text1,
			DialogInterface.OnClickListener listener1, CharSequence text2,
			DialogInterface.OnClickListener listener2) {
		// The single-button overload passes true here, while this two-button form passes false
		// before adding the second button.
		super.setButton1(text1, listener1, false);
		super.setButton2(text2, listener2);
	}
	
	
	/**
	 * 获得EditText文本输入;
	 * 
	 * @return 若输入为空返回<code>null</code>;
	 */
	public String getText() {
		// Returns the trimmed text, e.g. "  ab " gives "ab" and "   " gives null.
		return isNull(mEtEnter) ? null : mEtEnter.getText().toString().trim();
	}

	private boolean isNull(BootstrapEditText et) {
		String s = et.getText().toString().trim();
		return s == null || s.length() <= 0;
	}

	/**
	 * 设置EditText文本
	 * 
	 * @param msg
	 */
	public void setText(String msg) {
		if (mEtEnter != null) {
			mEtEnter.setText(msg);
		}
	}
	
	public void requestFocus(){
		mEtEnter.requestFocus();
	}

}
