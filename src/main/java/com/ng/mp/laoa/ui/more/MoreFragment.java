/*
 * Builds the "more" tab: a fixed set of feature buttons, each opening its own activity, followed
 * by groups of server-defined entries that open a web page. The server list is fetched once
 * through APICommon, kept in appDiscovers and saved in the instance state, so a recreated fragment
 * rebuilds the rows from the saved list instead of fetching again. bulidView turns each group into
 * a run of views appended after the layout's fixed children: a top divider, the entries with
 * indented dividers between them, and an end divider. Clicks on fixed buttons reach onClick(View)
 * by view id, while clicks on server entries reach onClick(View, AppDiscoverItem).
 */
package com.ng.mp.laoa.ui.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.model.AppDiscover;
import com.ng.mp.laoa.model.AppDiscoverItem;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.Utils;
import com.ng.mp.laoa.widget.ButtonItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements ButtonItem.OnButtonItemClickListener, View.OnClickListener{
	
	/**
	 * Starts empty. It is restored from the saved instance state when there is one and filled by
	 * loadData otherwise.
	 */
	private ArrayList<AppDiscover> appDiscovers = new ArrayList<AppDiscover>();
	private FrameLayout mProgressBar;
	private LinearLayout mLayoutMore;
	private ScrollView mScrollView = null;
	private LinearLayout mRootLayoutMore;
	private ButtonItem mBtnBroadcast = null;
	private ButtonItem mBtnBroadcast48 = null;
	private ButtonItem mBtnArticleAnaly = null;
	private ButtonItem mBtnUserAnaly = null;
	private ButtonItem mBtnUserRank = null;
	private ButtonItem mBtnRecommend = null;
	private ButtonItem mBtnTimeBroadcast;
	private ButtonItem mBtnAdvertisement;
	private ButtonItem mBtnAdvertisementMe;
	private ButtonItem mBtnMaterialManager;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment MoreFragment.
	 */
	public static MoreFragment newInstance() {
		return new MoreFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the list saved by onSaveInstanceState so that onViewCreated can rebuild the
			// rows without a network call.
			appDiscovers = savedInstanceState.getParcelableArrayList("appDiscovers");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_more, container, false);
		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		mProgressBar = (FrameLayout) rootView.findViewById(R.id.player_progressBar);
		mLayoutMore = (LinearLayout) rootView.findViewById(R.id.layout_more);
		mBtnBroadcast = (ButtonItem) rootView.findViewById(R.id.btn_broadcast);
		mBtnBroadcast48 = (ButtonItem) rootView.findViewById(R.id.btn_broadcast48);
		mBtnArticleAnaly = (ButtonItem) rootView.findViewById(R.id.btn_article_analy);
		mBtnUserAnaly = (ButtonItem) rootView.findViewById(R.id.btn_user_analy);
		mBtnUserRank = (ButtonItem) rootView.findViewById(R.id.btn_user_rank);
		mBtnRecommend = (ButtonItem) rootView.findViewById(R.id.btn_recomment_rank);
		mBtnTimeBroadcast = (ButtonItem) rootView.findViewById(R.id.btn_timing_broadcast);
		mBtnAdvertisement = (ButtonItem) rootView.findViewById(R.id.btn_advertisement);
		mBtnAdvertisementMe = (ButtonItem) rootView.findViewById(R.id.btn_advertisement_me);
		mBtnMaterialManager = (ButtonItem) rootView.findViewById(R.id.btn_material_manager);
		// Keeps the inflated container so bulidView always appends to this same layout.
		mRootLayoutMore = mLayoutMore;

		mBtnBroadcast.setOnClickListener(this);
		mBtnBroadcast48.setOnClickListener(this);
		mBtnArticleAnaly.setOnClickListener(this);
		mBtnUserAnaly.setOnClickListener(this);
		mBtnUserRank.setOnClickListener(this);
		mBtnRecommend.setOnClickListener(this);
		mBtnTimeBroadcast.setOnClickListener(this);
		mBtnAdvertisement.setOnClickListener(this);
		mBtnAdvertisementMe.setOnClickListener(this);
		mBtnMaterialManager.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A null or empty list means nothing was fetched or restored yet, so data is requested;
		// otherwise the saved groups are laid out directly.
		if (appDiscovers == null || appDiscovers.size() == 0) {
			loadData();
		} else {
			bulidView();
		}
	}

	@Override
	protected void findView(View rootView) {
	}

	/**
	 * Reveals the scroll view and hides the progress frame.
	 */
	protected void hidePro() {
		mScrollView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	// ----------------以下是动态布局代码---------------//

	private void bulidView() {
		// Appends each group after the views already in the layout, counting up from the current
		// child count so the added views stay in order. A group of three entries adds seven views:
		// top line, entry, center line, entry, center line, entry, end line. Empty groups add
		// nothing, and any exception stops the build and is only printed.
		try {
			mLayoutMore = mRootLayoutMore;
			// 外层循环 循环方向上的组
			int local = mLayoutMore.getChildCount();
			int size = appDiscovers.size();
			for (int i = 0; i < size; i++) {
				List<AppDiscoverItem> appDiscoverItems = appDiscovers.get(i).getTbAppDiscoverItems();
				if (appDiscoverItems.size() == 0) {
					continue;
				}

				// 添加每一组的上边线
				mLayoutMore.addView(bulidTopLine(), local++);
				for (int j = 0; j < appDiscoverItems.size(); j++) {
					AppDiscoverItem appDiscoverItem = appDiscoverItems.get(j);
					if (j != 0) {
						// 不是第一个 就添加水平居中线
						mLayoutMore.addView(bulidCenterLine(), local++);
					}

					mLayoutMore.addView(bulidButtonItem(appDiscoverItem), local++);
				}
				// 添加每一组的下边线
				mLayoutMore.addView(bulidEndLine(), local++);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		APICommon.getMoreList(new HttpJsonDataHandler(getActivity()) {
			@SuppressWarnings("unchecked")
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JsonParseException,
					JsonMappingException, IOException, JSONException {
				// Maps the listAppDiscovers array from the response into AppDiscover objects with
				// the handler's Jackson mapper, adds them to the list and builds the rows from it.
				List<AppDiscover> netAppDiscovers = mapper.readValue(
						jsonObject.getJSONArray("listAppDiscovers").toString(),
						mapper.getTypeFactory().constructParametricType(List.class, AppDiscover.class));
				appDiscovers.addAll(netAppDiscovers);
				bulidView();
			}

		});
	}

	private View bulidTopLine() {
		ImageView view = new ImageView(getActivity());
		// 设定宽高
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.setMargins(0, Utils.dip2px(getActivity(), 15), 0, 0);
		view.setLayoutParams(params);
		// 设置分割线的颜色
		view.setImageDrawable(new ColorDrawable(0xFFC3C3C3));
		return view;
	}

	/**
	 * End divider: the same 1 px line with no margin, closing the group.
	 */
	private View bulidEndLine() {
		ImageView view = new ImageView(getActivity());
		// 设定宽高
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		// 设置分割线的颜色
		view.setImageDrawable(new ColorDrawable(0xFFC3C3C3));
		return view;
	}

	/**
	 * Divider between entries in a group, indented 50 dp from the left so it does not span the
	 * full width like the group's outer lines.
	 */
	private View bulidCenterLine() {
		ImageView view = new ImageView(getActivity());
		// 设定宽高
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.setMargins(Utils.dip2px(getActivity(), 50), 0, 0, 0);
		view.setLayoutParams(params);
		// 设置分割线的颜色
		view.setImageDrawable(new ColorDrawable(0xFFC3C3C3));
		return view;
	}

	/**
	 * Each entry is a full-width ButtonItem holding its item. Its icon loads through the image
	 * loader with memory and disk caching, and the logo stands in while loading, for an empty URL
	 * and on failure.
	 */
	private View bulidButtonItem(AppDiscoverItem appDiscoverItem) {
		ButtonItem btnItem = new ButtonItem(getActivity());
		btnItem.setAppDiscoverItem(appDiscoverItem);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.ic_logo).showImageForEmptyUri(R.drawable.ic_logo)
				.showImageOnFail(R.drawable.ic_logo).build();
		ImageLoader.getInstance().displayImage(appDiscoverItem.getDimageUrl(), btnItem.getmImgTitle(),
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// A load that completes without a bitmap also falls back to the logo.
						if (loadedImage == null) {
							((ImageView) view).setImageResource(R.drawable.ic_logo);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
		btnItem.setText(appDiscoverItem.getDname());
		// Entry taps come back to onClick(View, AppDiscoverItem) with the item set above.
		btnItem.setOnButtonItemClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		btnItem.setLayoutParams(params);

		return btnItem;
	}

	@Override
	public void onClick(View v, AppDiscoverItem item) {
		// Opens the entry's link in WebActivity with the entry name as title, passed under the
		// extra keys key_url and key_title.
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("key_url", item.getDlinkUrl());
		intent.putExtra("key_title", item.getDname());
		startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the fetched groups so a recreated fragment can skip the network request.
		outState.putParcelableArrayList("appDiscovers", appDiscovers);
	}

	@Override
	public void onClick(View v) {
		// Routes the fixed buttons by view id, each to its own activity.
		switch(v.getId()){
		case R.id.btn_broadcast:
			Intent broadcast = new Intent(getActivity(), BroadcastActivity.class);
			startActivity(broadcast);
			break;
		case R.id.btn_broadcast48:
			Intent broadcast48 = new Intent(getActivity(), Broadcast48Activity.class);
			startActivity(broadcast48);
			break;
		case R.id.btn_timing_broadcast:
			Intent timeBroadcast = new Intent(getActivity(), TimeBroadcastActivity.class);
			startActivity(timeBroadcast);
			break;
		case R.id.btn_article_analy:
			Intent article_analy = new Intent(getActivity(), ArticleAnalyActivity.class);
			startActivity(article_analy);
			break;
		case R.id.btn_user_analy:
			Intent user_analy = new Intent(getActivity(), UserAnalyActivity.class);
			startActivity(user_analy);
			break;
		case R.id.btn_user_rank:
			Intent user_rank = new Intent(getActivity(), UserRankActivity.class);
			startActivity(user_rank);
			break;
		case R.id.btn_recomment_rank:
			Intent user_recommend = new Intent(getActivity(), RecommendActivity.class);
			startActivity(user_recommend);
			break;
		case R.id.btn_material_manager:
			Intent material_manager = new Intent(getActivity(), ArticleListActivity.class);
			startActivity(material_manager);
			break;
		}
	}
}
