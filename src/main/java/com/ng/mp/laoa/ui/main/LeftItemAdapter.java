/*
 * Fills each row of the side menu list with one SettingModel's icon and name. It reuses the row
 * view the list passes back and inflates item_left_item only when there is none.
 */
package com.ng.mp.laoa.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.model.SettingModel;

import java.util.List;

public class LeftItemAdapter extends BaseObjectAdapter<SettingModel>{

	public LeftItemAdapter(Context context, List<SettingModel> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_left_item, parent, false);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.img_head);
		TextView txtName = ViewHolder.get(convertView, R.id.txt_name);
		SettingModel settingModel = getItem(position);
		
		imageView.setImageResource(settingModel.getIcon());
		txtName.setText(settingModel.getName());
		
		return convertView;
	}
	
}
