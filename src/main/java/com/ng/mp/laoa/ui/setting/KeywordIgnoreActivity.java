/*
 * Shows the user's ignored push keywords and lets the user add and delete them on the server
 * through APIUser. keywordIgnores is the list behind the adapter: loadData appends the server copy
 * at startup, a successful create appends the returned item, and a successful delete removes the
 * pressed row. Each change is followed by notifyDataSetChanged. A progress frame covers the list
 * until the first load finishes. Adding starts from the title bar's right button, and deleting
 * from a long press plus a confirm dialog.
 */
package com.ng.mp.laoa.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.dialog.EditTextDialog;
import com.ng.mp.laoa.model.KeywordIgnore;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.widget.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordIgnoreActivity extends BaseActivity implements
		TitleBar.OnTitleBarClickListener {

	/**
	 * Handed to mAdapter in onCreate; every change made here is followed by notifyDataSetChanged
	 * so the list view redraws.
	 */
	private List<KeywordIgnore> keywordIgnores = new ArrayList<KeywordIgnore>();
	private TitleBar mTitleBar;
	private ListView mListView;
	private FrameLayout mFrameLayout;
	private KeywordIgnoreAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword);
		findView();
		mAdapter = new KeywordIgnoreAdapter(context, keywordIgnores);
		mListView.setAdapter(mAdapter);
		mTitleBar.setOnTitleBarClickListener(this);
		// The screen starts with the progress frame visible and the list hidden; loadData's
		// onFinish swaps them.
		mFrameLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BaseDialog.getDialog(
						context,
						"删除关键字",
						"是否删除关键字："
								+ ((KeywordIgnore) mAdapter.getItem(position))
										.getText(), "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								showLoadingDialog("正在删除");
								// Uses the position captured at the long press. The row at that
								// index is removed only when the server's ret is 0; otherwise the
								// server message is shown and the list is left unchanged.
								APIUser.deleteKeyWordIgnore(
										keywordIgnores.get(position).getId(),
										new HttpJsonDataHandler(context) {
											@Override
											public void recvData(
													JSONObject jsonObject,
													Object backCode)
													throws JSONException,
													JsonParseException,
													JsonMappingException,
													IOException {
												super.recvData(jsonObject,
														backCode);
												int ret = BeJsonUtil
														.getRet(jsonObject);
												if (ret == 0) {
													keywordIgnores
															.remove(position);
													mAdapter.notifyDataSetChanged();
												} else {
													showShortToast(BeJsonUtil
															.getMsg(jsonObject));
												}
											}

											@Override
											public void onFailure(
													String content,
													Throwable error) {
												super.onFailure(content, error);
												showShortToast("删除失败！");
											}

											@Override
											public void onFinish() {
												super.onFinish();
												dismissLoadingDialog();
											}
										});
							}
						}, "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
				// Returning false leaves the long-press event unconsumed.
				return false;
			}
		});
		// This is the only call to loadData, which appends rather than replaces, so it fills the
		// initially empty list once.
		loadData();
	}

	@Override
	protected void findView() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mListView = (ListView) findViewById(R.id.list_keyword);
		mFrameLayout = (FrameLayout) findViewById(R.id.player_progressBar);
	}

	private void loadData() {
		APIUser.getKeyWordIgnore(new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JSONException, JsonParseException,
					JsonMappingException, IOException {
				super.recvData(jsonObject, backCode);
				// The pushIgnoreTexts array is re-serialized and read by Jackson as a List of
				// KeywordIgnore through a parametric type, because List.class alone would not give
				// Jackson the element type.
				List<KeywordIgnore> netKeywordIgnores = mapper.readValue(
						jsonObject.getJSONArray("pushIgnoreTexts").toString(),
						mapper.getTypeFactory().constructParametricType(
								List.class, KeywordIgnore.class));
				keywordIgnores.addAll(netKeywordIgnores);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The frame is swapped for the list in onFinish rather than in recvData, so this
				// step does not depend on the response being parsed.
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}

		});
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onLeftClick() {
	}

	@Override
	public void onRightClick() {
		final EditTextDialog mEditTextDialog = new EditTextDialog(context);
		mEditTextDialog.setTitleLineVisibility(View.VISIBLE);
		mEditTextDialog.setTitle("添加关键字");
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both dialog buttons share this listener. Only which == 0 with non-null text
				// sends the trimmed text to the server; every other case just closes the dialog.
				if (which == 0
						&& mEditTextDialog.getText() != null) {
					String text = mEditTextDialog.getText().toString().trim();
					showLoadingDialog("正在添加!");
					APIUser.createKeyWordIgnore(text,
							new HttpJsonDataHandler(context) {
								@Override
								public void recvData(JSONObject jsonObject,
										Object backCode)
										throws JSONException,
										JsonParseException,
										JsonMappingException, IOException {
									super.recvData(jsonObject, backCode);
									int ret = BeJsonUtil.getRet(jsonObject);
									if (ret == 0) {
										// On ret 0 the created entry is read from pushIgnoreText
										// and appended, so it appears at the end of the list
										// without a reload.
										KeywordIgnore keywordIgnore = mapper
												.readValue(
														jsonObject
																.getJSONObject(
																		"pushIgnoreText")
																.toString(),
														KeywordIgnore.class);
										keywordIgnores.add(keywordIgnore);
										mAdapter.notifyDataSetChanged();
									} else {
										showShortToast(BeJsonUtil
												.getMsg(jsonObject));
									}
								}

								@Override
								public void onFailure(String content,
										Throwable error) {
									super.onFailure(content, error);
									showShortToast("添加失败");
								}

								@Override
								public void onFinish() {
									super.onFinish();
									dismissLoadingDialog();
								}
							});
					// The dialog closes right after the request is started, not when the request
					// completes.
					mEditTextDialog.cancel();
				} else {
					mEditTextDialog.cancel();
				}
			}
		};
		mEditTextDialog.setButton("确定", onClickListener, "取消", onClickListener);
		mEditTextDialog.show();
	}

	private class KeywordIgnoreAdapter extends BaseObjectAdapter<KeywordIgnore> {

		public KeywordIgnoreAdapter(Context context,
				List<KeywordIgnore> dataList) {
			super(context, dataList);
		}

		/**
		 * Rows are recycled: a layout is inflated only when convertView is null, and the keyword
		 * text is set on every call so a reused row never shows an old value.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_keyword_ignore,
						parent, false);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.txt_name);
			textView.setText(((KeywordIgnore) getItem(position)).getText());
			return convertView;
		}
	}
}
