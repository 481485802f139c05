/*
 * Runs a chat-style screen for composing and sending broadcast messages and for paging through
 * past broadcasts, fetched in pages of PAGE_SIZE. Each composed text, voice, image or article
 * message is added to the list, followed by a system prompt, and is held in proSendMessage until
 * the user replies "y" in any case. Confirmed text and article messages go straight to
 * APIMessage.broadcast48. Voice and image files are uploaded first, and the returned file_id and
 * file_url are then broadcast. After a successful send, the list, the page counter and tempLine
 * are reset and history is reloaded. The adapter shares the broadcastMessages list, so every
 * change becomes visible only after notifyDataSetChanged.
 */
package com.ng.mp.laoa.ui.more;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ng.mp.laoa.base.BaseChatActivity;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.Broadcast48Message;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMessage;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.MTAEventImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Broadcast48Activity extends BaseChatActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MTAEventImpl.broadcast48Event(context);
		findView();
	}

	/**
	 * Shows the voice button while the input box is empty and the send button once it has any
	 * text.
	 */
	@Override
	protected void showBtnSend() {
		Editable s = mEmoteEditText.getText();
		if ((s != null) & (s.toString().length() == 0)) {
			mBtnVoice.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
		} else {
			mBtnVoice.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter receives the same LinkedList that loadMessage and the send paths change in
	 * place, so later changes need only notifyDataSetChanged. The first page is requested at the
	 * end of this method.
	 */
	@Override
	protected void initData() {
		titleBar.setTitleTxt("48小时群发");
		titleBar.getmBtnRight().setVisibility(View.GONE);
		mAdapter = new Broadcast48Adapter(this, broadcastMessages);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(mAdapter);
		mListPhease.setAdapter(phraseAdapter);
		loadMessage();
	}

	@Override
	protected void addListener() {
		super.addListener();
		listView.setOnRefreshListener(this);
	}

	private Broadcast48Adapter mAdapter = null;
	private LinkedList<Broadcast48Message> broadcastMessages = new LinkedList<Broadcast48Message>();
	/**
	 * Holds the message waiting for a "y" confirmation. Null means nothing is pending, and a "y"
	 * reply is then treated as ordinary new text.
	 */
	private Broadcast48Message proSendMessage = null;

	/**
	 * Requests page pageIndex of PAGE_SIZE history entries. While tempLine is true, which happens
	 * on the first load and after each successful send, it shows a loading dialog and marks the
	 * load with a history line.
	 */
	private void loadMessage() {
		if (tempLine)
			showLoadingDialog("接收中...");
		APIMessage.getBroadcast48History(PAGE_SIZE, pageIndex, new HttpJsonDataHandler(Broadcast48Activity.this) {

			@Override
			public void recvData(JSONObject response, Object backCode) throws JSONException, JsonParseException,
					JsonMappingException, IOException {
				super.recvData(response, backCode);
				JSONArray jsonArray = response.getJSONArray("broadcast48_history");
				List<Broadcast48Message> netMessages = new ArrayList<Broadcast48Message>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Broadcast48Message broadcastMessage = new Broadcast48Message(jsonArray.getJSONObject(i),
							Broadcast48Activity.this.mapper);
					netMessages.add(broadcastMessage);
				}

				// The index advances only when the page had entries, so pulling after an empty
				// page asks for the same index again. The "no more" toast is skipped on page 0, so
				// an empty first load shows nothing.
				if (netMessages.size() != 0)
					pageIndex++;
				else if (pageIndex != 0) {
					showShortToast("没有更多了！");
				}

				// On a fresh load the history line goes in and the view jumps to the bottom. On
				// later pages it selects row netMessages.size() - 1, so ten loaded entries select
				// row 9. Both scrolls are posted, so they run after the list update below.
				if (tempLine) {
					broadcastMessages.add(bulidHistoryLine());
					tempLine = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listView.getRefreshableView().setSelection(listView.getBottom());
						}
					});
				} else
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listView.getRefreshableView().setSelection(netMessages.size() - 1);
						}
					});
				broadcastMessages.addAll(netMessages);
				// Sorting uses Broadcast48Message's own ordering, so the history line and loaded
				// entries end up wherever that comparison puts them, not in the order they were
				// added.
				Collections.sort(broadcastMessages);
				mAdapter.setDataList(broadcastMessages);
				mAdapter.notifyDataSetChanged();
			}

			// Closes the loading dialog and ends the pull-to-refresh indicator started by
			// onRefresh.
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * A marker row typed HISTORY_LINE and stamped with the current time.
	 */
	private Broadcast48Message bulidHistoryLine() {
		Broadcast48Message broadcastMessage = new Broadcast48Message();
		broadcastMessage.setType(Broadcast48Message.HISTORY_LINE);
		broadcastMessage.setStartTime(System.currentTimeMillis());
		return broadcastMessage;
	}

	/**
	 * A notice row: its id is SYSTEM and its text is carried in param.
	 */
	private Broadcast48Message buildTextSystemMessage(String msg) {
		Broadcast48Message broadcastMessage = new Broadcast48Message();
		broadcastMessage.setId(Broadcast48Message.SYSTEM);
		broadcastMessage.setStartTime(System.currentTimeMillis());
		broadcastMessage.setParam(msg);
		return broadcastMessage;
	}

	/**
	 * Clears the pending message so that a later "y" cannot resend it, and records the failure as
	 * a notice row.
	 */
	private void sendFailure(String msg) {
		dismissLoadingDialog();
		showShortToast("群发失败：" + msg);
		proSendMessage = null;
		broadcastMessages.add(buildTextSystemMessage("群发失败：" + msg));
		mAdapter.notifyDataSetChanged();
		listView.getRefreshableView().setSelection(listView.getBottom());
	}

	/**
	 * Clearing proSendMessage first means a second "y" sent while this request runs becomes new
	 * text, not a resend. The handler object takes the broadcast reply, while uploadHandler takes
	 * an upload reply and then chains into broadcast48 with handler.
	 */
	private void sendMessage(final Broadcast48Message message) {
		proSendMessage = null;
		showLoadingDialog("开始群发");
		final HttpJsonDataHandler handler = new HttpJsonDataHandler(context) {

			@Override
			public void recvData(JSONObject json, Object backCode) throws JSONException, JsonParseException,
					JsonMappingException, IOException {
				super.recvData(json, backCode);
				int ret = BeJsonUtil.getRet(json);
				// A non-zero ret counts as a failure, and its msg is shown both as a toast and as
				// a notice row.
				if (ret != 0) {
					showShortToast(BeJsonUtil.getMsg(json));
					sendFailure(BeJsonUtil.getMsg(json));
				} else {
					showShortToast("群发已经开始，群发完毕后您会收到提示！");
					// On success the screen starts over: the list is emptied, paging restarts at
					// 0, and tempLine makes the reload show the dialog and history line again.
					broadcastMessages.clear();
					tempLine = true;
					pageIndex = 0;
					loadMessage();
				}
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content, Throwable error) {
				super.onFailure(content, error);
			}
		};

		final HttpJsonDataHandler uploadHandler = new HttpJsonDataHandler(context) {

			@Override
			public void recvData(JSONObject json, Object backCode) throws JSONException, JsonParseException,
					JsonMappingException, IOException {
				super.recvData(json, backCode);
				int ret = BeJsonUtil.getRet(json);
				if (ret == 0) {
					// Sends the message's own type and play length together with the file
					// identifiers returned by the upload.
					APIMessage.broadcast48(message.getType(), json.getString("file_id"), json.getString("file_url"),
							message.getPlay_length(), handler);
				} else {
					showShortToast(BeJsonUtil.getMsg(json));
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(String content, Throwable error) {
				Toast.makeText(Broadcast48Activity.this.context, "上传文件失败，请稍后重试！", Toast.LENGTH_LONG).show();
				dismissLoadingDialog();
			}
		};
		// Text passes its content as both string arguments with length 0. An article is serialized
		// with mapper and sent with its id as a string. Other types match no branch and send
		// nothing.
		if (message.getType() == Broadcast48Message.TEXT) {
			APIMessage.broadcast48(Broadcast48Message.TEXT, message.getParam(), message.getParam(), 0.0F, handler);
		} else if (message.getType() == Broadcast48Message.VOICE) {
			APIMessage.upload48Voice(new File(message.getParam()), uploadHandler);
		} else if (message.getType() == Broadcast48Message.IMAGE) {
			APIMessage.upload48Image(new File(message.getParam()), uploadHandler);
		} else if (message.getType() == Broadcast48Message.TEXTANDIMAGE) {
			try {
				String article_json = mapper.writeValueAsString(message.getArticle());
				APIMessage.broadcast48(Broadcast48Message.TEXTANDIMAGE, message.getId() + "", article_json, 0.0F, handler);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * A reply of "y" or "Y", lowered with the default locale, confirms the pending message. Any
	 * other text becomes a new pending text message and replaces any earlier one.
	 */
	@Override
	protected void sendTextMessage(String content) {
		if (proSendMessage != null && content.toLowerCase(Locale.getDefault()).equals("y")) {
			sendMessage(proSendMessage);
		} else {
			proSendMessage = null;
			if (proSendMessage == null) {
				Broadcast48Message broadcastMessage = new Broadcast48Message();
				broadcastMessage.setType(Broadcast48Message.TEXT);
				broadcastMessage.setParam(content);
				broadcastMessage.setStartTime(System.currentTimeMillis());
				broadcastMessages.add(broadcastMessage);
				confrimBroadcast(broadcastMessage);
			} else if (!content.toLowerCase(Locale.getDefault()).equals("y")) {
				notification();
				broadcastMessages.add(buildTextSystemMessage("您已经取消发送！如需群发，请重新编写消息进行群发！"));
				proSendMessage = null;
				mAdapter.notifyDataSetChanged();
				listView.getRefreshableView().setSelection(listView.getBottom());
			}
		}
	}

	/**
	 * The recording time becomes the play length, and the file path is kept in param for the
	 * upload.
	 */
	@Override
	protected void uploadVoice(File file, int recodeTime) {
		Broadcast48Message broadcastMessage = new Broadcast48Message();
		broadcastMessage.setType(Broadcast48Message.VOICE);
		broadcastMessage.setId(Broadcast48Message.PRE_SEND_VOICE);
		broadcastMessage.setStartTime(System.currentTimeMillis());
		broadcastMessage.setPlay_length(recodeTime);
		broadcastMessage.setParam(file.getPath());
		broadcastMessages.add(broadcastMessage);
		confrimBroadcast(broadcastMessage);
	}

	/**
	 * Builds the confirmation prompt for the message's type, appends it as a notice row and marks
	 * the message pending. For voice, a play length of 2500 gives 2500 / 1000 = 2, plus 1 because
	 * 500 is not below 500, so the prompt says 3.
	 */
	private void confrimBroadcast(Broadcast48Message broadcastMessage) {
		notification();
		String ntcShowString = "";
		if (broadcastMessage.getType() == Broadcast48Message.TEXT) {
			ntcShowString = "你正在尝试群发一条【文字】消息，长达【" + broadcastMessage.getParam().length() + "字】。回复Y(不分大小写)确认发送！";
		} else if (broadcastMessage.getType() == Broadcast48Message.IMAGE) {
			ntcShowString = "你正在尝试群发一条【图片】消息。回复Y(不分大小写)确认发送！";
		} else if (broadcastMessage.getType() == Broadcast48Message.VOICE) {
			// Length in seconds, rounded to the nearest second
			ntcShowString = "你正在尝试群发一条【语音】消息，长达【"
					+ (broadcastMessage.getPlay_length() / 1000 + (broadcastMessage.getPlay_length() % 1000 < 500 ? 0
							: 1)) + "秒】"
					+ "。回复Y(不分大小写)确认发送！";
		} else if (broadcastMessage.getType() == Broadcast48Message.TEXTANDIMAGE) {
			ntcShowString = "你正在尝试群发一条【图文】消息。回复Y(不分大小写)确认发送！";
		}
		broadcastMessages.add(buildTextSystemMessage(ntcShowString));
		proSendMessage = broadcastMessage;
		mAdapter.notifyDataSetChanged();
		// Selects the last row, which is the prompt just added.
		listView.getRefreshableView().setSelection(broadcastMessages.size() - 1);
	}

	/**
	 * Each pull loads the next page, using the current pageIndex.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMessage();
	}

	@Override
	protected void uploadImage(String file) {
		Broadcast48Message broadcastMessage = new Broadcast48Message();
		broadcastMessage.setType(Broadcast48Message.IMAGE);
		broadcastMessage.setId(Broadcast48Message.PRE_SEND_IMAGE);
		broadcastMessage.setStartTime(System.currentTimeMillis());
		broadcastMessage.setParam(file);
		broadcastMessages.add(broadcastMessage);
		confrimBroadcast(broadcastMessage);
	}

	/**
	 * The second setId overwrites PRE_SEND_ARTICLE with the article's app id, and sendMessage
	 * sends that id.
	 */
	@Override
	protected void sendArticleMessage(Article article) {
		Broadcast48Message broadcastMessage = new Broadcast48Message();
		broadcastMessage.setType(Broadcast48Message.TEXTANDIMAGE);
		broadcastMessage.setId(Broadcast48Message.PRE_SEND_ARTICLE);
		broadcastMessage.setStartTime(System.currentTimeMillis());
		broadcastMessage.setId(article.getApp_id());
		broadcastMessage.setArticle(article);
		broadcastMessages.add(broadcastMessage);
		confrimBroadcast(broadcastMessage);
	}

	private static final int PAGE_SIZE = 10;
	private int pageIndex = 0;
	/**
	 * Starts as true, so the first load shows the dialog and inserts the history line. loadMessage
	 * clears it, and a successful send sets it again.
	 */
	boolean tempLine = true;

}
