/*
 * A tab fragment holding a ViewPager and a page indicator. When it has no categories, it requests
 * them through APIMore.getAppnewsCategory and parses the list_appnews array with Jackson into
 * appnewsCategories. It then builds a NewsAdapter over that list. Later view creations reuse the
 * list instead of loading again, and the list survives recreation through onSaveInstanceState and
 * onCreate.
 */
package com.ng.mp.laoa.ui.news;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.model.AppnewsCategory;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMore;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 阅读 tab: loads the news categories ("list_appnews") and shows one NewsItemFragment page per
 * category, named by the title indicator. The categories are kept while the tab is switched away.
 */
public class NewsFragment extends BaseFragment {

	private ViewPager mPager;
	private PageIndicator mIndicator;
	private FrameLayout mProgressBar;
	/**
	 * The same list object is handed to NewsAdapter; recvData clears and refills it in place.
	 */
	private ArrayList<AppnewsCategory> appnewsCategories = new ArrayList<AppnewsCategory>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// getParcelableArrayList gives null when the key is absent. onCreateView treats null
			// like an empty list and loads again.
			appnewsCategories = savedInstanceState.getParcelableArrayList("appnewsCategories");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		findView(rootView);
		if (appnewsCategories == null || appnewsCategories.size() == 0) {
			appnewsCategories = new ArrayList<AppnewsCategory>();
			loadData();
		} else {
			showCategories();
		}
		return rootView;
	}

	@Override
	protected void findView(View rootView) {
		mPager = (ViewPager) rootView.findViewById(R.id.pager_news);
		mIndicator = (PageIndicator) rootView.findViewById(R.id.indicator_news);
		mProgressBar = (FrameLayout) rootView.findViewById(R.id.player_progressBar);
	}

	private void loadData() {
		APIMore.getAppnewsCategory(new HttpJsonDataHandler(getActivity()) {
			@SuppressWarnings("unchecked")
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JSONException, JsonParseException,
					JsonMappingException, IOException {
				// getJSONArray throws when the key is missing, and recvData passes that on.
				// Jackson builds a List<AppnewsCategory> from the array's JSON text.
				List<AppnewsCategory> netCategories = mapper.readValue(jsonObject.getJSONArray("list_appnews").toString(),
						mapper.getTypeFactory().constructParametricType(List.class, AppnewsCategory.class));
				appnewsCategories.clear();
				appnewsCategories.addAll(netCategories);
				// The reply may come after the tab was left; the pages are then built when it shows again.
				if (getView() != null) {
					showCategories();
				}
			}

			@Override
			public void onFinish() {
				// mProgressBar belongs to the most recent view, so it is only hidden while a view
				// exists.
				if (getView() != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showCategories() {
		// Needs findView to have run on the current view, which onCreateView ensures before
		// calling this.
		mProgressBar.setVisibility(View.GONE);
		// The child fragment manager is used because the category pages are nested inside this
		// fragment.
		mPager.setAdapter(new NewsAdapter(getChildFragmentManager(), appnewsCategories));
		mIndicator.setViewPager(mPager);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the categories so onCreate can restore them after recreation without reloading.
		outState.putParcelableArrayList("appnewsCategories", appnewsCategories);
	}
}
