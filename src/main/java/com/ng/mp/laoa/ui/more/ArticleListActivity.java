/*
 * Lists the account's articles ten per page, with pull-down to reload from the first page and
 * pull-up to append the next one. loadData passes a mode to APIArticle.getArticles. The handler
 * clears the shared articles list for mode 0, parses article_info.item into Article objects,
 * appends them, and advances pageIndex when the page had rows. The right title-bar button opens
 * ArticleManagerActivity to create an article. Returning from it, or from an edit started by the
 * adapter, reloads from page 0.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseArticleActivity;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIArticle;
import com.ng.mp.laoa.widget.TitleBar;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseArticleActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		TitleBar.OnTitleBarClickListener
{
	
	
	/**
	 * 0-based page number. It is reset to 0 before every reload from the start (pull down, or
	 * return with request code CREATE_OR_UPDATE_SUCCESS).
	 */
	private int pageIndex = 0;
	private TitleBar titleBar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setRightTxt("新建图文");
		titleBar.setOnTitleBarClickListener(this);
		mAdapter = new ArticleListAdapter(context, articles);
		mListMaterial.setAdapter(mAdapter);
		mListMaterial.setOnRefreshListener(this);
		// BOTH enables the two pull directions handled by onPullDownToRefresh and
		// onPullUpToRefresh.
		mListMaterial.setMode(PullToRefreshBase.Mode.BOTH);
		
		// This loading dialog is closed in onFinish, which also ends any pull gesture in progress.
		showLoadingDialog("正在获取图文");
		loadData(0);
	}
	
	protected void loadData(final int type)
	{
		APIArticle.getArticles(pageIndex, 10, type,
				new HttpJsonDataHandler(context)
				{
					
					@Override
					public void recvData(JSONObject jsonObject, Object backCode)
							throws JsonParseException, JsonMappingException,
							JSONException, IOException
					{
						// 0 = refresh from the first page, 1 = load more
						int isRefresh = (Integer) backCode;
						if (isRefresh == 0)
						{
							articles.clear();
						}
						JavaType type = mapper.getTypeFactory()
								.constructParametricType(List.class,
										Article.class);
						List<Article> netArticles = mapper.readValue(jsonObject
								.getJSONObject("article_info").getJSONArray(
										"item").toString(), type);
						// Example: page 0 returns 10 rows, so pageIndex becomes 1 and the next
						// pull-up asks for page 1. An empty page leaves pageIndex unchanged, so
						// the following pull-up asks for that page again.
						if (netArticles.size() > 0)
							pageIndex++;
						articles.addAll(netArticles);
						mAdapter.setDataList(articles);
						mAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onFinish()
					{
						super.onFinish();
						dismissLoadingDialog();
						mListMaterial.onRefreshComplete();
					}
				});
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Reset before loading so that page 0 is fetched and mode 0 clears the old rows when the
		// response arrives.
		pageIndex = 0;
		loadData(0);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Keeps pageIndex, so the request asks for the page after the last non-empty one and the
		// rows are appended.
		loadData(1);
	}
	
	@Override
	public void onTitleClick()
	{
		
	}
	
	@Override
	public void onLeftClick()
	{
		
	}
	
	@Override
	public void onRightClick()
	{
		Intent intent = new Intent(this, ArticleManagerActivity.class);
		startActivityForResult(intent, ArticleManagerActivity.CREATE_OR_UPDATE_SUCCESS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			// This is the request code ArticleListAdapter uses when it opens
			// ArticleManagerActivity to edit an article, and onRightClick to create one. Returning
			// reloads from page 0 whatever the resultCode.
			case ArticleManagerActivity.CREATE_OR_UPDATE_SUCCESS:
				pageIndex = 0;
				loadData(0);
				break;
			default:
				break;
		}
	}
}
