/*
 * Shows a paged list of recommendations under a carousel of top items, filled from
 * APIMore.getRecommends. loadData(0) on create replaces every list and swaps the progress frame
 * for the list. Each pull from the end bumps pageIndex and calls loadData(1), which appends the
 * next page. RecommendAdapter reads the same recommends and recommentFragments list objects, so
 * each response mutates them and then calls notifyDataSetChanged. Tapping a row or a carousel page
 * opens WebActivity with that item's share URL.
 */
package com.ng.mp.laoa.ui.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.model.Recommend;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMore;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.widget.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener, TitleBar.OnTitleBarClickListener {

	private PullToRefreshListView mListView;
	private FrameLayout mFrameLayout;
	/**
	 * Items asked for per request; pageIndex is the zero-based page last requested.
	 */
	private int pageSize = 20;
	private int pageIndex = 0;
	private RecommendAdapter mAdapter = null;
	private TitleBar titleBar;

	private List<Recommend> topRecommends = new ArrayList<Recommend>();
	private List<Recommend> recommends = new ArrayList<Recommend>();
	private List<RecommentFragment> recommentFragments =new ArrayList<RecommentFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setOnTitleBarClickListener(this);
		// The adapter keeps these two list references, so it must exist before any load adds to
		// them.
		mAdapter = new RecommendAdapter(context, recommends,recommentFragments);
		mListView = (PullToRefreshListView) findViewById(R.id.list_recommend);
		// Stays hidden behind the progress frame until the first page arrives.
		mListView.setVisibility(View.GONE);
		mFrameLayout = (FrameLayout) findViewById(R.id.player_progressBar);
		// Only pulling past the bottom triggers onRefresh, so a pull always means load more, never
		// a reload from the top.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		loadData(0);
	}

	@Override
	protected void findView() {

	}
	
	private void loadData(final int type) {
		HttpJsonDataHandler handler = new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JsonParseException,
					JsonMappingException, IOException, JSONException {
				// backCode is compared as the load type: 0 for the first load, 1 for a further
				// page.
				int type = (Integer) backCode;
				if (type == 0) {
					topRecommends.clear();
					recommends.clear();
					recommentFragments.clear();
					mFrameLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				List<Recommend> netRecommends = new ArrayList<Recommend>();
				List<Recommend> netTopRecommends = mapper.readValue(jsonObject
						.getJSONArray("topRecommends").toString(), mapper.getTypeFactory().constructParametricType(
						List.class, Recommend.class));
				// later pages repeat the top items, so the carousel keeps those of the first page
				if (type == 0) {
					topRecommends.addAll(netTopRecommends);
				}
				netRecommends = mapper.readValue(jsonObject.getJSONArray("normalRecommends").toString(), mapper
						.getTypeFactory().constructParametricType(List.class, Recommend.class));
				// an empty page while loading more: stay on the previous page index
				if (type == 1 && netRecommends.size() == 0) {
					// For example, a pull bumps pageIndex from 2 to 3; an empty answer drops it
					// back to 2, so the next pull asks for page 3 again.
					pageIndex--;
				}
				recommends.addAll(netRecommends);
				// buildFragment adds a carousel page for each top item that has none yet.
				buildFragment();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				// Ends the pull indicator so the list accepts another pull.
				mListView.onRefreshComplete();
			}
		};
		APIMore.getRecommends(pageSize, pageIndex, type, handler);
	}
	
	/**
	 * Appends fragments from the current fragment count up to the top-item count: with 3 fragments
	 * and 5 top items, indexes 3 and 4 are added. After a type 0 load the fragment list was
	 * cleared, so every top item gets a new fragment.
	 */
	private void buildFragment(){
		for (int i = recommentFragments.size(); i < topRecommends.size(); i++) {
			recommentFragments.add(RecommentFragment.newInstance(topRecommends.get(i)));
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced before the request, so the first pull asks for page 1.
		pageIndex++;
		loadData(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 0) {
			// skip the pull-to-refresh header and the adapter's head row
			int i = position - 2;
			// Position 1 is the carousel row and gives -1, and positions past the loaded items are
			// ignored too; position 2 maps to recommends[0].
			if (i < 0 || recommends.size() <= i) {
				return;
			}
			Recommend recommend = recommends.get(i);
			if (recommend != null) {
				Intent intent = new Intent(context, WebActivity.class);
				// Same extras as RecommentFragment.onClick, so a row and a carousel page open the
				// item the same way.
				intent.putExtra("has_share", true);
				intent.putExtra("key_head_url", recommend.getU_head_url());
				intent.putExtra("key_title", recommend.getR_title());
				intent.putExtra("key_url", recommend.getShare_url());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onLeftClick() {

	}

	@Override
	public void onRightClick() {
		// A one-button notice whose button only cancels the dialog; no state changes here.
		BaseDialog dialog = BaseDialog.getDialog(context, "上推荐", "登陆我们的官方网站official-site.example,进入推荐中心进行设置！", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

}
