/*
 * Binds each ArticleAnaly to an item_user_detail row that shows its title, its time and its image.
 * A row is inflated only when no recycled view is passed in, and its views are then found through
 * ViewHolder.get. The time is formatted by Utils.convertToData3 from getAtime. The image is loaded
 * by Universal Image Loader with the shared Config.options and display listener.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.ArticleAnaly;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserDetailAdapter extends BaseObjectAdapter<ArticleAnaly> {

	public UserDetailAdapter(Context context, List<ArticleAnaly> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// attachToRoot is false because the ListView adds the returned row itself.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_user_detail, parent,
					false);
		TextView mTextTitle = ViewHolder.get(convertView, R.id.txt_title);
		TextView mTextTime = ViewHolder.get(convertView, R.id.txt_time);
		ImageView mImage = ViewHolder.get(convertView, R.id.img);
		ArticleAnaly analy = getItem(position);
		mTextTime.setText(Utils.convertToData3(analy.getAtime()));
		mTextTitle.setText(analy.getAtitle());
		// displayImage runs on every bind, so a recycled row's ImageView is pointed at the current
		// item's URL.
		ImageLoader.getInstance().displayImage(analy.getAimageUrl(), mImage,
				Config.options, AnimateFirstDisplayListener.getInstance());
		return convertView;
	}

}
