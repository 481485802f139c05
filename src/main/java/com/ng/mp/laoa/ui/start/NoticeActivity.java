/*
 * Shows a list of notices fetched from the server and opens a notice in a confirm dialog when its
 * row is tapped. onCreate binds the views, then init attaches the adapter to the shared notices
 * list and starts a single request. The response handler parses the notices, appends them to that
 * list and refreshes the list view. Confirming the dialog opens the notice's link, if it has one,
 * in whatever app handles it.
 */
package com.ng.mp.laoa.ui.start;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.model.Notice;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements OnItemClickListener {

	private NoticeAdapter mAdapter;

	/**
	 * Owned by the activity and handed to the adapter in init; each response appends to it rather
	 * than replacing it.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	protected ListView mListView;
	protected FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		findView();
		init();
	}

	@Override
	protected void findView() {
		mListView = (ListView) findViewById(R.id.list_notice);
		mFrameLayout=(FrameLayout)findViewById(R.id.player_progressBar);
	}

	private void init() {
		mAdapter = new NoticeAdapter(context, notices);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadData(0);
	}

	private void loadData(final int backCode) {
		APIMore.getNotice(new HttpJsonDataHandler(context) {

			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException, IOException {

				// The progress frame is hidden and the list shown before parsing, so they switch
				// even when the response has no list_notice array and parsing fails.
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				try {
					// Jackson maps the list_notice JSON array into a List of Notice using the
					// handler's mapper, with a parametric List<Notice> type because the element
					// type is erased at runtime.
					List<Notice> notices = mapper.readValue(jsonObject
							.getJSONArray("list_notice").toString(), mapper
							.getTypeFactory().constructParametricType(
									List.class, Notice.class));
					NoticeActivity.this.notices.addAll(notices);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.setDataList(NoticeActivity.this.notices);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Notice notice = mAdapter.getItem(position);
		BaseDialog dialog = BaseDialog.getDialog(context,
				notice.getNtitle(),
				notice.getNcontent(), "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = notice.getNlinkUrl();
						// Null or empty links skip the intent, and a URL that no installed app can
						// view is caught and only logged; the dialog closes in both cases.
						if(url!=null && url.length()!=0)
						{
							Intent it=new Intent();
							it.setAction(Intent.ACTION_VIEW);
						    Uri content_url =Uri.parse(url);
							it.setData(content_url);
							try {
								startActivity(it);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
						dialog.dismiss();
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

}
