/*
 * Binds each UserAnaly to a row of item_user_analy, the same layout UserAnalyActivity uses as its
 * list header. A row is inflated only when no recycled view is passed in. The five text views are
 * then looked up through ViewHolder.get and filled with the time and four counts.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.model.UserAnaly;

import java.util.List;

public class UserAnalyAdapter extends BaseObjectAdapter<UserAnaly> {

	public UserAnalyAdapter(Context context, List<UserAnaly> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// attachToRoot is false because the ListView adds the returned row itself.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_user_analy, parent,
					false);
		TextView mTextTime = ViewHolder.get(convertView, R.id.txt_time);
		TextView mTextNew = ViewHolder.get(convertView, R.id.txt_newUser);
		TextView mTextCancel = ViewHolder.get(convertView, R.id.txt_cancelUser);
		TextView mTextNet = ViewHolder.get(convertView, R.id.txt_netUser);
		TextView mTextCumulate = ViewHolder.get(convertView,
				R.id.txt_cumulateUser);
		UserAnaly analy = getItem(position);
		mTextTime.setText(analy.getTime());
		// Appending "" turns each count into a String, so setText takes the CharSequence overload
		// and not the int resource-id one.
		mTextCancel.setText(analy.getCancelUser() + "");
		mTextCumulate.setText(analy.getCumulateUser() + "");
		mTextNet.setText(analy.getNetUser() + "");
		mTextNew.setText(analy.getNewUser() + "");
		return convertView;
	}

}
