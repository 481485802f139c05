/*
 * Runs a paged editor for a multi-item article, one ArticleManagerFragment per item, and saves all
 * pages in one request. With an Article in the intent, loadData fetches its detail and adds one
 * page per item; without one, a single blank page is added. The title bar's right button opens a
 * menu to save, add a page or delete the current one. mFragments is the list the adapter and
 * indicator read, so each change to it is followed by notify calls on both. A successful save sets
 * CREATE_OR_UPDATE_SUCCESS as the result and finishes.
 */
package com.ng.mp.laoa.ui.more;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.dialog.SimpleListDialog;
import com.ng.mp.laoa.dialog.SimpleListDialogAdapter;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIArticle;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.MTAEventImpl;
import com.ng.mp.laoa.widget.TitleBar;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleManagerActivity extends BaseActivity implements
		TitleBar.OnTitleBarClickListener {
	/**
	 * Intent extra key for a Parcelable Article; when it is absent, a new article is created.
	 */
	public final static String KEY_ARTICLE = "key_article";
	public final static int CREATE_OR_UPDATE_SUCCESS = 2100;
	private ViewPager mPager = null;
	private PageIndicator mIndicator = null;
	private TitleBar mTitleBar = null;
	private ArticleManagerPagerAdapter mAdapter = null;
	/**
	 * Handed to the adapter in onCreate and again through setmFragments after a delete; list order
	 * is page order and save order.
	 */
	private List<ArticleManagerFragment> mFragments = new ArrayList<ArticleManagerFragment>();
	/**
	 * Starts as the intent's Article and is replaced by the fetched detail; its app_id decides
	 * between update and create when saving.
	 */
	private Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MTAEventImpl.articleManageEvent(context);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_material_manager);
		article = (Article) getIntent().getParcelableExtra(KEY_ARTICLE);

		findView();

		// The adapter starts on the still-empty list; pages are appended afterwards, either at
		// once or when the fetch returns.
		mAdapter = new ArticleManagerPagerAdapter(getSupportFragmentManager(),
				mFragments);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);

		mTitleBar.setOnTitleBarClickListener(this);

		if (article != null) {
			loadData(article.getApp_id());
		} else {
			addNewFragment();
		}

	}

	/**
	 * Fetches the article by app_id, sent as a string, behind a loading dialog that onFinish
	 * dismisses.
	 */
	private void loadData(int app_id) {
		showLoadingDialog("加载中");
		APIArticle.getArticle(app_id + "", new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JSONException, JsonParseException,
					JsonMappingException, IOException {
				super.recvData(jsonObject, backCode);
				// The "article_detail" object is parsed with the handler's mapper, and its multi
				// items become pages in the order they arrive.
				article = mapper.readValue(jsonObject
						.getJSONObject("article_detail").toString(),
						Article.class);

				for (ArticleMultiItem item : article.getMulti_item()) {
					mFragments.add(ArticleManagerFragment.newInstance(item));
				}
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
				// Selects the last page; for three items that is index 2.
				mIndicator.setCurrentItem(mFragments.size() - 1);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	@Override
	protected void findView() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onLeftClick() {

	}

	@Override
	public void onRightClick() {
		// Menu positions are 0 save, 1 add a page, 2 delete the current page, matching the
		// branches in onItemClick.
		List<String> datas = new ArrayList<String>();
		datas.add("保存");
		datas.add("添加新一页");
		datas.add("删除当前页");
		final SimpleListDialog mSimpleListDialog = new SimpleListDialog(context);
		mSimpleListDialog.setTitle("修改");
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(context, datas));
		mSimpleListDialog
				.setOnSimpleListItemClickListener(new SimpleListDialog.OnSimpleListItemClickListener() {

					@Override
					public void onItemClick(int position) {
						if (position == 0) {
							createOrUpdate();
						} else if (position == 1) {
							addNewFragment();
						} else if (mFragments.size() == 1) {
							showShortToast("最少一页");
							return;
						} else {
							// Removes the page at the pager's current index; the later pages shift
							// down by one.
							int item = mPager.getCurrentItem();
							mFragments.remove(item);
							mAdapter.setmFragments(mFragments);
							mAdapter.notifyDataSetChanged();
							mIndicator.notifyDataSetChanged();
						}
					}
				});
		mSimpleListDialog.show();
	}

	public void createOrUpdate() {
		List<String> contents = new ArrayList<String>();
		JSONArray jsonArray = new JSONArray();
		// Pages are numbered in pager order from 1, so three pages get seq 1, 2 and 3.
		int seq = 1;
		for (ArticleManagerFragment mFragment : mFragments) {
			ArticleMultiItem editModel = mFragment.getArticleEditModel();
			editModel.setSeq(seq++);
			// An empty title or content on any page aborts the whole save with a toast, and
			// nothing is sent.
			if (editModel.getTitle().length() == 0) {
				showShortToast("标题不能为空！");
				return;
			}
			if (editModel.getContent().length() == 0) {
				showShortToast("内容不能为空!");
				return;
			}
			JSONObject json = editModel.buildJson();

			if (json == null) {
				return;
			}
			jsonArray.put(json);
			// Contents are collected alongside the JSON array, one entry per page, in the same
			// order.
			contents.add(editModel.getContent());
		}

		// A null appId asks the server to create an article; otherwise the existing one is
		// updated.
		String appId = null;
		if (article != null) {
			appId = article.getApp_id() + "";
		}

		showLoadingDialog("保存中");
		APIArticle.createOrUpdate(appId, jsonArray.toString(), contents,
				new HttpJsonDataHandler(context) {
					@Override
					public void recvData(JSONObject jsonObject, Object backCode)
							throws JSONException, JsonParseException,
							JsonMappingException, IOException {
						super.recvData(jsonObject, backCode);
						// Only ret 0 counts as success; any other value shows the server's message
						// and keeps the editor open.
						int ret = BeJsonUtil.getRet(jsonObject);
						if (ret == 0) {
							showShortToast("保存成功");
							setResult(CREATE_OR_UPDATE_SUCCESS);
							finish();
						} else {
							showShortToast("保存失败："
									+ BeJsonUtil.getMsg(jsonObject));
						}
					}

					@Override
					public void onFailure(String content, Throwable error) {
						super.onFailure(content, error);
						showShortToast("保存失败！");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

				});
	}

	/**
	 * Appends a blank page and moves the indicator to it.
	 */
	private void addNewFragment() {
		mFragments.add(ArticleManagerFragment.newInstance());
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		mIndicator.setCurrentItem(mFragments.size() - 1);
	}
}
