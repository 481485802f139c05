/*
 * Shows a paged ranking of users in a pull-to-refresh list and opens a user's detail screen on
 * tap. onCreate wires the list, adapter and click handler, then calls loadData for page 0. Each
 * pull from the end raises pageIndex and calls loadData again. Each response hides the progress
 * frame, shows the list, appends the parsed users to infos and redraws. onFinish ends the pull
 * indicator after each request.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICount;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRankActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>{

	private PullToRefreshListView mListView;
	private UserRankAdapter mAdapter;
	
	/**
	 * Backing list handed to mAdapter at construction; loadData only appends to it, so rows pile
	 * up across pages.
	 */
	private List<UserDetail> infos = new ArrayList<UserDetail>();
	
	/**
	 * pageIndex starts at 0 and is raised by onRefresh before each further request, so the first
	 * pull asks for page 1 with a page size of 30.
	 */
	private int pageSize = 30,
				pageIndex = 0;
	private FrameLayout mFrameLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_rank);
		findView();
		
		mAdapter = new UserRankAdapter(context, infos);
		
		// Footer divider added to the inner ListView after the data rows; the click handler's
		// upper bound (position > infos.size()) screens it out.
		View vFoot = LayoutInflater.from(context).inflate(R.layout.include_line, null);
		mListView.getRefreshableView().addFooterView(vFoot);
		mListView.setAdapter(mAdapter);
		
		// Stays hidden until recvData hides mFrameLayout and shows the list.
		mListView.setVisibility(View.GONE);
		
		// Only pulling from the bottom is enabled, so a refresh here always means loading the next
		// page and never reloading the first.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, UserDetailActivity.class);
				// Shifted by one for the header row the pull-to-refresh list puts ahead of the
				// data; adapter index 0 arrives here as position 1. That header and the footer line
				// hold no user.
				if (position < 1 || position > infos.size())
					return;
				UserDetail info = mAdapter.getItem(position - 1);
				intent.putExtra("user_mp_info", info);
				startActivity(intent);
			}
		});
		
		loadData();
		
	}
	
	private void loadData() {
		APICount.getRank(pageSize, pageIndex, 2, new HttpJsonDataHandler(context) {
			
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException, IOException,
					JSONException {
				
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				
				// Parses the fansRankingModels array into a List<UserDetail> with the handler's
				// Jackson mapper; if that key is missing, getJSONArray throws JSONException before
				// any row is added.
				List<UserDetail> userDetails = mapper.readValue(
						jsonObject.getJSONArray("fansRankingModels").toString(), 
						mapper.getTypeFactory().constructParametricType(List.class, UserDetail.class));
				infos.addAll(userDetails);
				// Passes infos to the adapter again, then notifyDataSetChanged makes the list
				// redraw with the appended rows.
				mAdapter.setDataList(infos);
				mAdapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				// Stops the pull-to-refresh footer from spinning so that a later pull can trigger
				// onRefresh again.
				mListView.onRefreshComplete();
			}
		});
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Moves to the next page before asking for it, so the first pull after opening loads page
		// 1.
		pageIndex ++;
		loadData();
	}
	
	@Override
	protected void findView() {
		mListView = (PullToRefreshListView) findViewById(R.id.list_user_rank);
		mFrameLayout = (FrameLayout) findViewById(R.id.player_progressBar);
	}

	/**
	 * Binds one UserDetail per row: the avatar through the shared ImageLoader, the name, and the
	 * signature shown in the txt_group view.
	 */
	private class UserRankAdapter extends BaseObjectAdapter<UserDetail> {

		public UserRankAdapter(Context context, List<UserDetail> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; ViewHolder.get then looks up
			// the children of either a fresh or a recycled row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_user_rank, parent, false);
			}
			ImageView mImage = ViewHolder.get(convertView, R.id.img_head);
			TextView mTextName = ViewHolder.get(convertView, R.id.txt_name),
					mTextDescription = ViewHolder.get(convertView, R.id.txt_group);
			
			UserDetail info = getItem(position);
			
			ImageLoader.getInstance().displayImage(info.getUheadUrl(), mImage, Config.options, AnimateFirstDisplayListener.getInstance());
			mTextName.setText(info.getUname());
			mTextDescription.setText(info.getUsignature());
			
			return convertView;
		}
		
	}
	

}
