/*
 * A styled dialog with optional title, divider line, message, custom content area and up to two
 * buttons. Parts become visible only when set. The factory methods build one- or two-button
 * dialogs. Each button calls its listener with which 0 or 1, and the listener is responsible for
 * dismissing; a button without a listener just dismisses.
 */
package com.ng.mp.laoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ng.mp.laoa.R;

/**
 * 自定义对话框：标题、标题下的分隔线、消息、内容区和一到两个按钮。
 * 按钮1回调 which == 0，按钮2回调 which == 1；对话框由监听器自行关闭，未设监听器时点击即关闭。
 */
public class BaseDialog extends Dialog {
	private TextView mTxtTitle;
	private View mTitleLine;
	private TextView mTxtMessage;
	private FrameLayout mLayoutContent;
	private Button mBtn1;
	private Button mBtn2;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialogTheme);
		setContentView(R.layout.dialog_base);
		mTxtTitle = (TextView) findViewById(R.id.dialog_title);
		mTitleLine = findViewById(R.id.dialog_title_line);
		mTxtMessage = (TextView) findViewById(R.id.dialog_message);
		mLayoutContent = (FrameLayout) findViewById(R.id.dialog_content);
		mBtn1 = (Button) findViewById(R.id.dialog_btn1);
		mBtn2 = (Button) findViewById(R.id.dialog_btn2);
		// Width is five sixths of the screen and height wraps the content. Example: a 1080 px wide
		// screen gives 1080 × 5 / 6 = 900 px.
		getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 5 / 6,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static BaseDialog getDialog(Context context, String title, String message,
			String button1Text, DialogInterface.OnClickListener listener1) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Single button: passing true hides button 2.
		dialog.setButton1(button1Text, listener1, true);
		return dialog;
	}

	public static BaseDialog getDialog(Context context, String title, String message,
			String button1Text, DialogInterface.OnClickListener listener1,
			String button2Text, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Passing false leaves button 2 for the next line, which makes it visible.
		dialog.setButton1(button1Text, listener1, false);
		dialog.setButton2(button2Text, listener2);
		return dialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		mTxtTitle.setText(title);
		mTxtTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		mTxtMessage.setText(message);
		mTxtMessage.setVisibility(View.VISIBLE);
	}

	public void setTitleLineVisibility(int visibility) {
		mTitleLine.setVisibility(visibility);
	}

	/**
	 * 内容区放入布局，之后可用 findViewById 取到其中的 View
	 */
	public void setDialogContentView(int layoutResId) {
		// Inflates into and attaches to the content frame; calling twice adds a second layout
		// beside the first.
		getLayoutInflater().inflate(layoutResId, mLayoutContent, true);
		mLayoutContent.setVisibility(View.VISIBLE);
	}

	/**
	 * @param single 为 true 时只显示这一个按钮
	 */
	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener, boolean single) {
		setButton(mBtn1, text, listener, 0);
		if (single) {
			// When single is false, button 2's visibility is left as it was.
			mBtn2.setVisibility(View.GONE);
		}
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(mBtn2, text, listener, 1);
	}

	private void setButton(Button button, CharSequence text,
			final DialogInterface.OnClickListener listener, final int which) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// which is fixed at creation: 0 for button 1, 1 for button 2. The listener
				// receives this dialog so it can dismiss it or leave it open.
				if (listener != null) {
					listener.onClick(BaseDialog.this, which);
				} else {
					dismiss();
				}
			}
		});
	}

}
