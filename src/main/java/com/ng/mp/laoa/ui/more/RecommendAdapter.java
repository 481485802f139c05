/*
 * Adapts the recommendation list for the ListView with one extra head row at adapter position 0,
 * which holds a ViewPager carousel of RecommentFragment pages and a page indicator. Normal rows
 * are shifted by one, so position n shows dataList item n-1.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.Recommend;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

public class RecommendAdapter extends BaseObjectAdapter<Recommend> {

	private static final int TYPE_HEAD = 0;
	private static final int TYPE_NORMAL = 1;

	private List<RecommentFragment> recommentFragments;

	public RecommendAdapter(Context context, List<Recommend> dataList, List<RecommentFragment> recommentFragments) {
		super(context, dataList);
		this.recommentFragments = recommentFragments;
		// Also empties the caller's fragment list, since the same list object is kept; the
		// activity only fills it after this.
		this.recommentFragments.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		// With two view types the ListView recycles views per type, so a non-null convertView here
		// is an earlier item row.
		if (convertView == null && type == TYPE_NORMAL) {
			convertView = inflater.inflate(R.layout.item_recommend, parent, false);
		}
		if (type == TYPE_NORMAL) {
			TextView textTitle = (TextView) convertView.findViewById(R.id.txt_title);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.img_head);
			Recommend recommend = getItem(position);
			textTitle.setText(recommend.getR_title());
			ImageLoader.getInstance().displayImage(recommend.getR_image_url(), imageView, Config.options2,
					AnimateFirstDisplayListener.getInstance());
		} else if (recommentFragments == null || recommentFragments.size() == 0) {
			// With no fragments yet, the head row is an empty placeholder View.
			convertView = new View(context);
		} else {
			// The head row is inflated anew on each call, and its pager adapter gets the shared
			// fragment list, so pages added by the activity show on the next redraw. The context
			// must be a BaseActivity for the fragment manager cast.
			convertView = inflater.inflate(R.layout.item_recomment_head, parent, false);
			ViewPager mPager = (ViewPager) convertView.findViewById(R.id.pager);
			TopRecommentAdapter topRecommentAdapter = new TopRecommentAdapter(
					((BaseActivity) context).getSupportFragmentManager(), recommentFragments);
			mPager.setAdapter(topRecommentAdapter);
			PageIndicator mIndicator = (PageIndicator) convertView.findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			mIndicator.notifyDataSetChanged();
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// One extra row for the head, so an empty data list still gives a count of 1.
		return super.getCount() + 1;
	}

	@Override
	public Recommend getItem(int position) {
		return super.getItem(position - 1);
	}

	@Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
