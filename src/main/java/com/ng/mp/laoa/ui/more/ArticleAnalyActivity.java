/*
 * Shows a paged list of per-article statistics that grows as the user pulls up at its end.
 * onCreate builds the list hidden behind a progress frame and fetches the first page, and each
 * later pull-up calls loadData again through onRefresh. The response handler reveals the list and
 * parses the list_article array into ArticleCount objects. It appends them to the analies list the
 * adapter shares and advances pageIndex only when the page had rows, so an empty reply makes the
 * next pull ask for the same page again.
 */
package com.ng.mp.laoa.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.model.ArticleCount;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICount;
import com.ng.mp.laoa.util.MTAEventImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleAnalyActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>
{

	private ArticleAnalyAdapter mAdapter;
	private PullToRefreshListView mListView;
	private FrameLayout mFrameLayout;
	/**
	 * 1-based page to request next. It never goes back, because this list only loads from the end
	 * and never reloads from the start.
	 */
	private int pageIndex = 1;

	private List<ArticleCount> analies = new ArrayList<ArticleCount>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MTAEventImpl.articleAnalyEvent(context);

		setContentView(R.layout.activity_article_count);
		mAdapter = new ArticleAnalyAdapter(context, analies);

		mListView = (PullToRefreshListView) findViewById(R.id.list_article);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(this);
		mFrameLayout = (FrameLayout) findViewById(R.id.player_progressBar);
		mFrameLayout.setVisibility(View.VISIBLE);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.GONE);

		loadData();

	}

	@Override
	protected void findView()
	{

	}

	private void loadData()
	{
		APICount.getArticleAnaly(pageIndex, new HttpJsonDataHandler(context)
		{

			@Override
			public void recvData(JSONObject jsonObj, Object backCode)
					throws JsonParseException, JsonMappingException,
					IOException, JSONException
			{
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

				List<ArticleCount> netAnalies = mapper.readValue(jsonObj
						.getJSONArray("list_article").toString(), mapper
						.getTypeFactory().constructParametricType(List.class,
								ArticleCount.class));
				// Example: pages 1 and 2 return rows, so pageIndex is 3. If page 3 comes back
				// empty, pageIndex stays 3 and the no-more toast appears. An empty first page
				// stays silent.
				if (netAnalies.size() != 0)
					pageIndex++;
				else
				{
					if (pageIndex != 1)
						showShortToast("没有更多了！");
				}
				analies.addAll(netAnalies);
				mAdapter.setDataList(analies);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// Ends the pull-up indicator that onRefresh left showing.
				mListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		loadData();
	}
}
