/*
 * Builds one carousel page for a single top recommendation. newInstance stores the Recommend in
 * the fragment arguments, onCreate reads it back, and onCreateView shows its title and image. The
 * whole page is clickable and opens the item's share URL in WebActivity.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.Recommend;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommentFragment extends BaseFragment implements View.OnClickListener {
	private Recommend recommend;

	public static RecommentFragment newInstance(Recommend recommend) {
		RecommentFragment fragment = new RecommentFragment();
		Bundle bundle = new Bundle();
		// Passing it through the arguments rather than a field lets the framework restore it when
		// it re-creates the fragment; Recommend must be Parcelable for this.
		bundle.putParcelable("recommend", recommend);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so recommend is set by the time the view binds it.
		recommend = getArguments().getParcelable("recommend");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
		TextView mTextTitle = (TextView) rootView.findViewById(R.id.txt_title);
		ImageView mImage = (ImageView) rootView.findViewById(R.id.img_content);
		mTextTitle.setText(recommend.getR_title());
		ImageLoader.getInstance().displayImage(recommend.getR_image_url(), mImage, Config.options2,
				AnimateFirstDisplayListener.getInstance());
		// The root view takes the tap, so a click anywhere on the page, image or title, opens the
		// item.
		rootView.setFocusable(true);
		rootView.setOnClickListener(this);
		return rootView;
	}

	@Override
	protected void findView(View rootView) {

	}

	@Override
	public void onClick(View v) {
		if (recommend != null) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("has_share", true);
			intent.putExtra("key_head_url", recommend.getU_head_url());
			intent.putExtra("key_title", recommend.getR_title());
			intent.putExtra("key_url", recommend.getShare_url());
			startActivity(intent);
		}
	}

}
