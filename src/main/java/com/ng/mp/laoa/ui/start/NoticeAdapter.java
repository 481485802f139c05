/*
 * Binds each Notice to an item_notice row, showing its title and its creation time formatted as
 * yyyy-MM-dd by Utils.convertToData3, which expects milliseconds.
 */
package com.ng.mp.laoa.ui.start;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.model.Notice;
import com.ng.mp.laoa.util.Utils;

import java.util.List;

/**
 * Notice list row: title and creation time. The content shows in the dialog a tap opens.
 */
public class NoticeAdapter extends BaseObjectAdapter<Notice> {

	public NoticeAdapter(Context context, List<Notice> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a null convertView inflates a new one, using parent
		// for layout params without adding the row to it.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_notice, parent, false);
		TextView textTitle = ViewHolder.get(convertView, R.id.txt_title);
		TextView textTime = ViewHolder.get(convertView, R.id.txt_time);
		Notice notice = getItem(position);
		textTitle.setText(notice.getNtitle());
		textTime.setText(Utils.convertToData3(notice.getNcreateTime()));
		return convertView;
	}

}
