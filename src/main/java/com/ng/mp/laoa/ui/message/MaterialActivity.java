/*
 * Lets the user pick one stored article and hand it back to the caller. Articles load in batches
 * of 10 into a pull-to-refresh list. onCreate wires the adapter and listeners, then makes the
 * first request. Each pull runs loadData again, which appends the next batch to the shared
 * articles list. A tap returns the chosen Article under KEY_ARTICLE with result code CODE_MESSAGE
 * and closes the screen.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ng.mp.laoa.base.BaseArticleActivity;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMessage;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialActivity extends BaseArticleActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	public static final String KEY_ARTICLE = "KEY_ARTICLE";
	public static final int CODE_MESSAGE = 1102;
	public static final String KEY_ADVERTISEMENT = "advertisement";
	private int begin = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new MaterialAdapter(context, articles);
		mListMaterial.setAdapter(mAdapter);
		mListMaterial.setOnRefreshListener(this);
		mListMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The list reports positions one higher than the articles index, so position-1
				// maps a tap to its article; a tap at position 0 would ask for index -1.
				intent.putExtra(KEY_ARTICLE, articles.get(position-1));
				setResult(CODE_MESSAGE, intent);
				finish();
			}
		});
		loadData();
	}
	
	protected void loadData() {
		showLoadingDialog("正在获取图文");
		APIMessage.getArticles(begin, 10, new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject object, Object backCode) throws JsonParseException, JsonMappingException, JSONException, IOException {
				JavaType list = mapper.getTypeFactory().constructParametricType(List.class, Article.class);
				List<Article> netArticles = mapper.readValue(object.getJSONObject("article_info").getJSONArray("item").toString(), list);
				articles.addAll(netArticles);
				mAdapter.setDataList(articles);
				mAdapter.notifyDataSetChanged();
				// begin advances only when the batch was non-empty, so an empty reply re-requests
				// the same batch on the next pull; new batches are appended, never replacing
				// earlier ones.
				if(netArticles.size()!=0) {
					begin++;
				}
			}

			@Override
			public void onFinish() {
				// onFinish runs for success and failure alike, so the dialog and the refresh
				// spinner are always cleared here rather than in recvData.
				super.onFinish();
				dismissLoadingDialog();
				mListMaterial.onRefreshComplete();
			}
		});
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

}
