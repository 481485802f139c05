/*
 * Binds one notice to a row of a dialog list, filling in the title, the formatted creation time
 * and the content of the Notice at that position.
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

public class NoticeDialogAdapter extends BaseObjectAdapter<Notice> {

	public NoticeDialogAdapter(Context context, List<Notice> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and a new one is inflated only when none is passed in;
		// ViewHolder.get finds each child of that row, and every call overwrites all three texts,
		// so no stale values remain.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_notice_dialog, parent,
					false);
		TextView textTitle = ViewHolder.get(convertView, R.id.txt_title);
		TextView textTime = ViewHolder.get(convertView, R.id.txt_time);
		TextView textContent=ViewHolder.get(convertView, R.id.txt_content);
		Notice systemNotice = getItem(position);
		textContent.setText(systemNotice.getNcontent());
		textTime.setText(Utils.convertToData3(systemNotice.getNcreateTime()));
		textTitle.setText(systemNotice.getNtitle());
		return convertView;
	}

}
