/*
 * Shows one account's profile header above a paged list of its articles. The UserDetail arrives as
 * the KEY_USER_MP_INFO intent extra and must be present, since onCreate reads its name at once.
 * loadData asks for page pageIndex of pageSize articles by the user's passport and appends the
 * result to analies, which the adapter shares. Pulling past the end of the list raises pageIndex
 * and loads again, and onFinish ends the pull indicator. A click on an item opens WebActivity with
 * that article's link and title, and the title bar's right button opens a share dialog built from
 * the profile.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.ArticleAnaly;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMore;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详细信息
 * 
 */
public class UserDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener, TitleBar.OnTitleBarClickListener {

	/**
	 * The extra stored under this key must be a Parcelable UserDetail.
	 */
	public static final String KEY_USER_MP_INFO = "user_mp_info";
	private TitleBar titleBar;
	private PullToRefreshListView mListView;
	private FrameLayout mFrameLayout;
	private UserDetailAdapter mAdapter;
	private UserDetail userDetail;
	/**
	 * Each request asks for at most 15 articles; pages start at index 0 and go up by one per pull.
	 */
	private int pageSize = 15;
	private int pageIndex = 0;
	private List<ArticleAnaly> analies = new ArrayList<ArticleAnaly>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		// Must run before titleBar and mListView are used below.
		findView();
		userDetail = getIntent().getParcelableExtra(KEY_USER_MP_INFO);
		titleBar.setTitleTxt(userDetail.getUname());
		titleBar.setOnTitleBarClickListener(this);
		// The list stays hidden behind the progress frame until the first response arrives.
		mListView.setVisibility(View.GONE);
		// Only a pull past the bottom calls onRefresh, which loads the next page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.getRefreshableView().addFooterView(
				LayoutInflater.from(context)
						.inflate(R.layout.include_line, null));
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		// Headers are added before setAdapter, which older ListView versions require.
		mListView.getRefreshableView().addHeaderView(headView());
		mListView.getRefreshableView().addHeaderView(
				LayoutInflater.from(context)
						.inflate(R.layout.include_line, null));
		mAdapter = new UserDetailAdapter(context, analies);
		mListView.setAdapter(mAdapter);
		loadData();
	}

	@Override
	protected void findView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		mListView = (PullToRefreshListView) findViewById(R.id.list_articles);
		mFrameLayout = (FrameLayout) findViewById(R.id.player_progressBar);
	}

	/**
	 * Fills the header from userDetail; the type icon is dingyue when getUtype equals the fixed
	 * literal and fuwu otherwise, so getUtype must not return null.
	 */
	private View headView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_user_detail_head, null);
		ImageView imageHead = (ImageView) view.findViewById(R.id.img_head);
		TextView textName = (TextView) view.findViewById(R.id.txt_name);
		TextView textPassport = (TextView) view.findViewById(R.id.txt_passport);
		TextView textDescription = (TextView) view
				.findViewById(R.id.txt_description);
		ImageView imageType = (ImageView) view.findViewById(R.id.img_type);
		ImageLoader.getInstance().displayImage(userDetail.getUheadUrl(),
				imageHead, Config.options,
				AnimateFirstDisplayListener.getInstance());
		textDescription.setText(userDetail.getUsignature());
		textName.setText(userDetail.getUname());
		textPassport.setText(userDetail.getUpassPort());
		imageType
				.setImageResource(userDetail.getUtype()
						.equals("\u8ba2\u9605\u53f7") ? R.drawable.dingyue
						: R.drawable.fuwu);
		return view;
	}

	private void loadData() {
		HttpJsonDataHandler handler = new HttpJsonDataHandler(context) {
			@SuppressWarnings("unchecked")
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException,
					IOException, JSONException {
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Parses "list_articleAnaly" into ArticleAnaly objects; a missing key throws
				// JSONException.
				List<ArticleAnaly> netAnalies = mapper.readValue(
						jsonObject.getJSONArray("list_articleAnaly")
								.toString(), mapper.getTypeFactory()
								.constructParametricType(List.class,
										ArticleAnaly.class));
				// Pages are appended in the order they arrive, so page 1 follows page 0.
				analies.addAll(netAnalies);
				// No more pages: step back so the next pull retries this page
				if (netAnalies.size() == 0)
					pageIndex--;
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				// Ends the pull indicator once the request finishes.
				mListView.onRefreshComplete();
			}
		};
		APIMore.getArticleAnalies(pageSize, pageIndex,
				userDetail.getUpassPort(), handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Skip the pull-to-refresh header and the two added header views
		int p = position - 3;
		// Clicks on a header give p < 0, and the footer divider gives p == analies.size(), so
		// neither opens a page.
		if (p < analies.size() && p >= 0) {
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("key_url", analies.get(p).getAlinkUrl());
			intent.putExtra("key_title", analies.get(p).getAtitle());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after pages 0 and 1, a pull asks for page 2; if it is empty, recvData steps
		// back to 1, so the following pull asks for 2 again.
		pageIndex++;
		loadData();
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onLeftClick() {

	}

	@Override
	public void onRightClick() {
		// The SDK is set up each time, right before the dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_logo, getString(R.string.app_name));
		// title标题
		oks.setTitle(userDetail.getUname());
		// text是分享文本
		oks.setText(userDetail.getUname() + " " + userDetail.getUshareUrl());
		// The link is also appended to the text after the name and a space.
		oks.setUrl(userDetail.getUshareUrl());
		// imageUrl是图片的网络路径
		oks.setImageUrl(userDetail.getUheadUrl());
		oks.show(this);
	}
}
