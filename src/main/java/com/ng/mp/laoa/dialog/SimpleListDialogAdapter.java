/*
 * Renders each string of a SimpleListDialog as one text row, inflating the row layout only when no
 * recycled view is given.
 */
package com.ng.mp.laoa.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;

import java.util.List;

/**
 * SimpleListDialog 的文字行
 */
public class SimpleListDialogAdapter extends BaseObjectAdapter<String> {

	public SimpleListDialogAdapter(Context context, List<String> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when given; a new one is inflated without attaching, since the
		// list view adds it itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_dialog, parent, false);
		}
		// The cached lookup means only the first bind of each row view searches the hierarchy.
		TextView text = ViewHolder.get(convertView, R.id.listitem_dialog_text);
		text.setText(getItem(position));
		return convertView;
	}

}
