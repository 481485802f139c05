/*
 * Shows a list of guide titles fetched from the server and opens the tapped guide's link in
 * WebActivity. The adapter is created over an empty list so the ListView can be set up before
 * loadData runs. When the response arrives, the guides field is replaced with the parsed list and
 * handed to the adapter. The progress frame is hidden and the list shown only once a response
 * reaches recvData.
 */
package com.ng.mp.laoa.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.model.Guide;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMore;
import com.ng.mp.laoa.ui.common.WebActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends BaseActivity {
	private ListView mListView;
	private List<Guide> guides = new ArrayList<Guide>();
	private FAQAdapter mAdapter;
	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		findView();
		mAdapter = new FAQAdapter(context, guides);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the guide from the adapter, so it reflects the list last handed over in
				// recvData.
				Guide guide = (Guide) mAdapter.getItem(position);
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("key_url", guide.getGlinkUrl());
				intent.putExtra("key_title", guide.getGtitle());
				startActivity(intent);
			}
		});
		loadData(0);
	}

	@Override
	protected void findView() {
		mListView = (ListView) findViewById(R.id.list_notice);
		mFrameLayout = (FrameLayout) findViewById(R.id.player_progressBar);
	}

	private void loadData(final int backCode) {
		APIMore.getGuide(new HttpJsonDataHandler(context) {

			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException,
					IOException, JSONException {
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Builds the generic type List<Guide> for Jackson, then maps the list_guide array
				// of the response into it. A missing list_guide key makes getJSONArray throw
				// JSONException.
				JavaType type = mapper.getTypeFactory()
						.constructParametricType(List.class, Guide.class);
				guides = mapper.readValue(
						jsonObject.getJSONArray("list_guide").toString(), type);

				mAdapter.setDataList(guides);
				mAdapter.notifyDataSetChanged();
			}

			// Overridden with an empty body, so nothing runs here when the request ends.
			@Override
			public void onFinish() {
			}

		});
	}

	public class FAQAdapter extends BaseObjectAdapter<Guide> {

		public FAQAdapter(Context context, List<Guide> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_faq, parent, false);
			}
			// Each row shows only the guide title.
			TextView mTextTitle = ViewHolder.get(convertView, R.id.txt_title);
			Guide guide = (Guide) getItem(position);
			mTextTitle.setText(guide.getGtitle());
			return convertView;
		}
	}
}
