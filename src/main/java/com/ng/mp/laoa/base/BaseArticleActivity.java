/*
 * Base for article-list screens. onCreate sets the shared layout and binds the pull-to-refresh
 * list. Subclasses fill articles and assign mAdapter.
 */
package com.ng.mp.laoa.base;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文列表界面的基类：标题栏加一个下拉刷新列表，子类设置 mAdapter 并加载 articles
 */
public abstract class BaseArticleActivity extends BaseActivity {
	protected PullToRefreshListView mListMaterial;
	protected BaseObjectAdapter<Article> mAdapter;
	protected List<Article> articles = new ArrayList<Article>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_article);
		// Runs after setContentView, since findViewById needs the inflated layout; subclasses
		// overriding findView should call super to keep mListMaterial bound.
		findView();
	}

	@Override
	protected void findView() {
		mListMaterial = (PullToRefreshListView) findViewById(R.id.list_material);
	}

}
