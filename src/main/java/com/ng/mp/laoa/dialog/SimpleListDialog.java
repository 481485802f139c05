/*
 * A BaseDialog whose content area is a list. Any BaseObjectAdapter can fill it. A row tap reports
 * the row position to an optional listener and then always closes the dialog.
 */
package com.ng.mp.laoa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;

/**
 * 列表对话框：点击一行后回调其位置并关闭
 */
public class SimpleListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private OnSimpleListItemClickListener mOnSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context);
		// Must inflate the list layout into the content area before findViewById can return the
		// ListView.
		setDialogContentView(R.layout.dialog_simple_list);
		mListView = (ListView) findViewById(R.id.dialog_simple_list);
		mListView.setOnItemClickListener(this);
	}

	public void setAdapter(BaseObjectAdapter<?> adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(OnSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
		// Dismisses after the callback, even without a listener, so every tap closes the dialog.
		dismiss();
	}

	public interface OnSimpleListItemClickListener {
		public void onItemClick(int position);
	}

}
