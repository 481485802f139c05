/*
 * Runs a chat-style screen for composing mass messages and paging through their history. A text,
 * voice, image or article message becomes the pending message in proSendMessage, and
 * checkBroadcast appends system prompts asking for a "y" reply, which sendTextMessage routes to
 * sendMessage. When bit 2 of the user's protect status is set, sending first shows a QR image and
 * polls checkQrcode until the server returns a code, which then goes into the broadcast call.
 * Voice and image files are uploaded first, and the returned file id is what gets broadcast.
 * History pages, local entries and prompts all share broadcastMessages, which is re-sorted after
 * each page loads.
 */
package com.ng.mp.laoa.ui.more;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.base.BaseChatActivity;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.model.BroadcastMessage;
import com.ng.mp.laoa.model.BroadcastMultiItem;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMessage;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.util.AppUtil;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.MTAEventImpl;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for pull-to-refresh, which loads another history page, and for dialog buttons whose
 * request code is used as the key of a QR bitmap to save.
 */
public class BroadcastActivity extends BaseChatActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		ISimpleDialogListener {

	/**
	 * Zero-based history page to request next; it only advances when a page returns messages and
	 * is reset to 0 after a successful send.
	 */
	private int pageIndex = 0;
	private static final int PAGE_SIZE = 10;
	private BroadcastAdapter mAdapter = null;
	/**
	 * The one list backing the adapter: server history, the history-line marker, system prompts
	 * and pending local messages, ordered by BroadcastMessage's own compareTo after each
	 * Collections.sort.
	 */
	private LinkedList<BroadcastMessage> broadcastMessages = new LinkedList<BroadcastMessage>();

	/**
	 * Message waiting for the user's "y" reply; null means nothing is pending, and QR polling in
	 * checkQrcode continues only while this is non-null.
	 */
	private BroadcastMessage proSendMessage = null;
	/**
	 * True until the first history page arrives; while true, loadMessage shows the loading dialog
	 * and the response adds the history-line marker.
	 */
	boolean tempLine = true;
	private UserDetail userDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MTAEventImpl.broadcastEvent(context);
		findView();
	}

	@Override
	protected void showBtnSend() {
		Editable editable = mEmoteEditText.getText();
		boolean isEmpty = editable != null & editable.toString().length() == 0;
		if (isEmpty) {// 不显示发送按钮
			mBtnVoice.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
		} else {// 显示发送按钮
			mBtnVoice.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {
		MPApplication app = MPApplication.getInstance();
		userDetail = app.getUserDetail();
		titleBar.setTitleTxt("群发消息");
		titleBar.getmBtnRight().setVisibility(View.GONE);
		mAdapter = new BroadcastAdapter(this, broadcastMessages);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(mAdapter);
		mListPhease.setAdapter(phraseAdapter);
		// First page load runs with tempLine still true, so the dialog shows and the marker is
		// added.
		loadMessage();
	}

	@Override
	protected void addListener() {
		super.addListener();
		listView.setOnRefreshListener(this);
	}

	private void loadMessage() {
		if (tempLine) {
			showLoadingDialog("接收中...");
		}
		APIMessage.getBroadcastHistory(PAGE_SIZE, pageIndex, new HttpJsonDataHandler(this) {

			@Override
			public void recvData(JSONObject json, Object backCode) throws JSONException, JsonParseException, JsonMappingException,
					IOException {
				super.recvData(json, backCode);
				// Expects the rows under broadcast_history.msg_item; if either key is missing,
				// org.json throws JSONException out of recvData.
				JSONArray jsonArray = json.getJSONObject("broadcast_history").getJSONArray("msg_item");
				// Builds the List<BroadcastMessage> type so Jackson maps each array element to a
				// BroadcastMessage.
				JavaType javaType = BroadcastActivity.this.mapper.getTypeFactory().constructParametricType(List.class, BroadcastMessage.class);
				final List<BroadcastMessage> netMessages = BroadcastActivity.this.mapper.readValue(jsonArray.toString(), javaType);
				// An empty page leaves pageIndex unchanged, so the next pull asks for the same
				// page again; the "no more" toast is skipped on page 0.
				if (netMessages.size() != 0) {
					pageIndex++;
				} else {
					if (pageIndex != 0) {
						showShortToast("没有更多了！");
					}
				}
				if (tempLine) {
					broadcastMessages.add(bulidHistoryLine());
					tempLine = false;
					// Posted to the handler so the selection is applied after the list is filled
					// and the adapter notified below.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listView.getRefreshableView().setSelection(listView.getBottom());
						}
					});
				} else {
					// Later loads select row netMessages.size() - 1, for example row 9 for a full
					// page of 10.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listView.getRefreshableView().setSelection(netMessages.size() - 1);
						}
					});
				}
				broadcastMessages.addAll(netMessages);
				Collections.sort(broadcastMessages);
				mAdapter.setDataList(broadcastMessages);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				// Ends both the loading dialog and the pull-to-refresh spinner.
				dismissLoadingDialog();
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Marker row stamped with the current time in whole seconds, so after sorting it lands among
	 * history rows by time.
	 */
	private BroadcastMessage bulidHistoryLine() {
		int dataTime = (int) (System.currentTimeMillis() / 1000);
		BroadcastMessage message = new BroadcastMessage();
		message.setType(BroadcastMessage.HISTORY_LINE);
		message.setDate_time(dataTime);
		return message;
	}

	/**
	 * Picks prompts from uprotectStatus: 0 gives a failure row and clears the pending message; bit
	 * 2 set (e.g. 3, since 3 & 2 = 2) gives one confirmation prompt; any other nonzero value (e.g.
	 * 1 or 5) gives the prompt plus a "reply y" line, and the pending message stays set in both of
	 * these branches.
	 */
	private void checkBroadcast(BroadcastMessage message) {
		if (userDetail == null) {
			showShortToast("获取用户信息失败，暂时不能进行群发！");
			proSendMessage = null;
			// Returns before the adapter refresh, although the caller has already added the
			// message to the list.
			return;
		} else if (userDetail.getUprotectStatus() == 0) {// 0 未开启保护
			broadcastMessages.add(buildTextSystemMessage("群发失败：为了更好的保障公共账号的安全，群发消息需开启微信保护！开启方法请见常见问题！"));
			notification();
			proSendMessage = null;
		} else if ((userDetail.getUprotectStatus() & 2) == 2) {// 发送时需扫码验证
			String str = "";
			if (message.getType() == BroadcastMessage.TEXT) {
				str = "你正在尝试群发一条【文字】消息，长达【" + message.getContent().length() + "字】,回复Y(不分大小写)确认发送！";
			} else if (message.getType() == BroadcastMessage.IMAGE) {
				str = "你正在尝试群发一条【图片】消息，回复Y(不分大小写)确认发送！";
			} else if (message.getType() == BroadcastMessage.VOICE) {
				// Play length is divided by 1000 with integer division, so 4500 is shown as 4
				// seconds.
				str = "你正在尝试群发一条【语音】消息，长达【" + message.getPlay_length() / 1000 + "秒】。回复Y(不分大小写)确认发送！";
			} else if (message.getType() == BroadcastMessage.TEXTANDIMAGE) {
				str = "你正在尝试群发一条【图文】消息。回复Y(不分大小写)确认发送！";
			}
			broadcastMessages.add(buildTextSystemMessage(str));
			notification();
		} else {
			String str = "";
			if (message.getType() == BroadcastMessage.TEXT) {
				str = "你正在尝试群发一条【文字】消息，长达【" + message.getContent().length() + "字】。回复Y(不分大小写)确认发送！";
			} else if (message.getType() == BroadcastMessage.IMAGE) {
				str = "你正在尝试群发一条【图片】消息。回复Y(不分大小写)确认发送！";
			} else if (message.getType() == BroadcastMessage.VOICE) {
				str = "你正在尝试群发一条【语音】消息，长达【" + message.getPlay_length() / 1000 + "秒】。回复Y(不分大小写)确认发送！";
			} else if (message.getType() == BroadcastMessage.TEXTANDIMAGE) {
				str = "你正在尝试群发一条【图文】消息。回复Y(不分大小写)确认发送！";
			}
			broadcastMessages.add(buildTextSystemMessage(str));
			broadcastMessages.add(buildTextSystemMessage("回复y确认发送，其他取消发送"));
			notification();
		}
		mAdapter.notifyDataSetChanged();
		// Scrolls to the last row so the new prompt is visible.
		listView.getRefreshableView().setSelection(broadcastMessages.size() - 1);
	}

	/**
	 * System rows are marked by the SYSTEM id; their type is left at the default.
	 */
	private BroadcastMessage buildTextSystemMessage(String content) {
		int dataTime = (int) (System.currentTimeMillis() / 1000);
		BroadcastMessage message = new BroadcastMessage();
		message.setId(BroadcastMessage.SYSTEM);
		message.setDate_time(dataTime);
		message.setContent(content);
		return message;
	}

	/**
	 * With bit 2 set, shows the QR image and instructions, then starts polling; otherwise it
	 * broadcasts at once with an empty verification code.
	 */
	private void sendMessage(final BroadcastMessage message) {
		if ((userDetail.getUprotectStatus() & 2) == 2) {
			int dataTime = (int) (System.currentTimeMillis() / 1000);
			BroadcastMessage messageImg = new BroadcastMessage();
			messageImg.setType(BroadcastMessage.IMAGE);
			messageImg.setId(BroadcastMessage.SYSTEM);
			messageImg.setDate_time(dataTime);
			messageImg.setContent("http://broadcast.example/message/qrCode");
			broadcastMessages.add(messageImg);

			int dataTime1 = (int) (System.currentTimeMillis() / 1000);
			BroadcastMessage messageTip = new BroadcastMessage();
			messageTip.setType(BroadcastMessage.TEXT);
			messageTip.setId(BroadcastMessage.SYSTEM);
			messageTip.setDate_time(dataTime1);
			messageTip.setContent("请用微信扫描以上二维码进行验证,管理员(" + userDetail.getUwxAlias() + ")"
					+ "或非管理员微信均可,你可以点击图片进行保存.再进入微信,选择本地相册的二维码进行扫描");
			broadcastMessages.add(messageTip);
			notification();
			mAdapter.notifyDataSetChanged();
			listView.getRefreshableView().setSelection(broadcastMessages.size() - 1);
			// The actual send happens inside checkQrcode once the server answers ret 0.
			checkQrcode(message);
		} else {
			sendMessage(message, "");
		}
	}

	/**
	 * Asks the server whether the QR scan was verified; ret 0 supplies the code passed to
	 * sendMessage(message, code), and any other ret schedules another check two seconds later.
	 */
	private void checkQrcode(final BroadcastMessage message) {
		if (message != null) {
			APIMessage.checkQRCode(new HttpJsonDataHandler(this) {
				@Override
				public void onFailure(String content, Throwable error) {
					// A network failure ends polling, because no retry is scheduled on this path.
					Log.i("http", "群发失败 :" + content);
					dismissLoadingDialog();
					showLongToast("群发失败 ");
					error.printStackTrace();
				}

				@Override
				public void recvData(JSONObject json, Object backCode) throws JSONException {
					int ret = BeJsonUtil.getRet(json);
					// sendMessage(message, code), sendFailure, a cancel and onDestroy all set
					// proSendMessage to null, so a response arriving after any of them neither
					// sends nor reschedules.
					if (message != null && proSendMessage != null) {
						if (ret == 0) {
							String code = json.getString("code");
							sendMessage(message, code);
						} else {
							// 未验证通过时每2秒重新检查一次
							if (proSendMessage == message) {
								// Checks again every 2 seconds until verification succeeds or
								// another message becomes pending.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										checkQrcode(message);
									}
								}, 2000);
							}

						}
					}
				}
			});
		}
	}

	/**
	 * Clears the pending message so a later "y" cannot resend it, then records the failure as a
	 * system row.
	 */
	private void sendFailure(String content) {
		dismissLoadingDialog();
		showShortToast("群发失败：" + content);
		proSendMessage = null;
		broadcastMessages.add(buildTextSystemMessage("群发失败：" + content));
		mAdapter.notifyDataSetChanged();
		listView.getRefreshableView().setSelection(listView.getBottom());
	}

	/**
	 * Clears the pending message first, which stops QR polling. Text and article messages go
	 * straight to broadcast; voice and image messages are uploaded through uploadHandler, which
	 * then broadcasts the returned file_id with the same code and result handler.
	 */
	private void sendMessage(final BroadcastMessage message, final String code) {
		proSendMessage = null;
		final HttpJsonDataHandler handler = new HttpJsonDataHandler(context) {

			@Override
			public void recvData(JSONObject json, Object backCode) throws JSONException, JsonParseException, JsonMappingException,
					IOException {
				super.recvData(json, backCode);
				int ret = BeJsonUtil.getRet(json);
				if (ret != 0) {
					showShortToast(BeJsonUtil.getMsg(json));
					sendFailure(BeJsonUtil.getMsg(json));
				} else {
					showShortToast("发送成功");
					// On success the local list is dropped and history reloads from page 0;
					// tempLine is already false, so no dialog or marker is added.
					broadcastMessages.clear();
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
		HttpJsonDataHandler uploadHandler = new HttpJsonDataHandler(context) {

			@Override
			public void recvData(JSONObject json, Object backCode) throws JSONException, JsonParseException, JsonMappingException,
					IOException {
				super.recvData(json, backCode);
				int ret = BeJsonUtil.getRet(json);
				if (ret == 0) {
					APIMessage.broadcast(message.getType(), json.getString("file_id"), -1, code, handler);
				} else {
					showShortToast(BeJsonUtil.getMsg(json));
				}
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content, Throwable error) {
				Toast.makeText(BroadcastActivity.this.context, "上传文件失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		};

		if (message.getType() == BroadcastMessage.TEXT) {// 纯文本
			APIMessage.broadcast(BroadcastMessage.TEXT, message.getContent(), -1, code, handler);
		} else if (message.getType() == BroadcastMessage.VOICE) {// 语音
			APIMessage.uploadVoice(new File(message.getContent()), null, uploadHandler);
		} else if (message.getType() == BroadcastMessage.IMAGE) {// 图片
			APIMessage.uploadImage(new File(message.getContent().replace("file://", "")), null, uploadHandler);
		} else if (message.getType() == BroadcastMessage.TEXTANDIMAGE) {// 图文
			// Article messages send their id as a string, and sendArticleMessage sets that id to
			// the article's app_id.
			APIMessage.broadcast(10, message.getId() + "", -1, code, handler);
		}
	}

	@Override
	protected void sendTextMessage(String content) {
		// Comparison lowercases with the default locale, so both "y" and "Y" confirm a pending
		// message.
		if (proSendMessage != null && content.toLowerCase(Locale.getDefault()).equals("y")) {
			sendMessage(proSendMessage);
		} else {
			// Any other reply discards the pending message and becomes a new pending text message
			// that goes through checkBroadcast.
			proSendMessage = null;
			if (proSendMessage == null) {
				int dataTime = (int) (System.currentTimeMillis() / 1000);
				BroadcastMessage message = new BroadcastMessage();
				message.setType(BroadcastMessage.TEXT);
				message.setContent(content);
				message.setDate_time(dataTime);
				// Gives each text message a per-send id in the range 0 to -999; for example, a
				// clock ending in 437 ms gives -437.
				message.setId((int) (System.currentTimeMillis() % 1000) * -1);
				broadcastMessages.add(message);
				proSendMessage = message;
				checkBroadcast(message);
			} else {
				if (content.toLowerCase(Locale.getDefault()).equals("y")) {
					sendMessage(proSendMessage);
				} else {
					broadcastMessages.add(buildTextSystemMessage("您已经取消发送！如需群发，请重新编写消息进行群发！"));
					proSendMessage = null;
					mAdapter.notifyDataSetChanged();
					listView.getRefreshableView().setSelection(listView.getBottom());
				}
			}
		}
	}

	@Override
	protected void uploadVoice(File data, int recodeTime) {
		int dataTime = (int) (System.currentTimeMillis() / 1000);
		BroadcastMessage message = new BroadcastMessage();
		message.setType(BroadcastMessage.VOICE);
		message.setId(BroadcastMessage.PRE_SEND_VOICE);
		message.setDate_time(dataTime);
		message.setPlay_length(recodeTime);
		message.setContent(data.getPath());
		broadcastMessages.add(message);
		proSendMessage = message;
		checkBroadcast(message);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {// 刷新
		loadMessage();
	}

	@Override
	protected void uploadImage(String path) {
		String filePath = "file://" + path;
		int dataTime = (int) (System.currentTimeMillis() / 1000);
		BroadcastMessage message = new BroadcastMessage();
		message.setType(BroadcastMessage.IMAGE);
		message.setId(BroadcastMessage.PRE_SEND_IMAGE);
		message.setDate_time(dataTime);
		message.setContent(filePath);
		broadcastMessages.add(message);
		proSendMessage = message;
		checkBroadcast(message);
	}

	@Override
	protected void sendArticleMessage(Article article) {
		int dataTime = (int) (System.currentTimeMillis() / 1000);
		BroadcastMessage message = new BroadcastMessage();
		message.setType(BroadcastMessage.TEXTANDIMAGE);
		message.setId(BroadcastMessage.PRE_SEND_ARTICLE);
		message.setDate_time(dataTime);
		// This second setId replaces PRE_SEND_ARTICLE with the article's app_id, which is what
		// sendMessage broadcasts.
		message.setId(article.getApp_id());// 素材id
		buildBroadcastMessageFromArticle(article, message);
		broadcastMessages.add(message);
		proSendMessage = message;
		checkBroadcast(message);
	}

	private void buildBroadcastMessageFromArticle(Article article, BroadcastMessage message) {
		List<ArticleMultiItem> articleItems = article.getMulti_item();
		List<BroadcastMultiItem> bms = new ArrayList<BroadcastMultiItem>();
		// date_time is overwritten with the article's create_time; a non-numeric value throws
		// NumberFormatException from Integer.parseInt.
		message.setDate_time(Integer.parseInt(article.getCreate_time()));// 素材创建时间
		// Copies digest, title, cover and content URL from each article item into a parallel
		// broadcast item, keeping their order.
		for (ArticleMultiItem articleMultiItem : articleItems) {
			BroadcastMultiItem item = new BroadcastMultiItem();
			item.setDigest(articleMultiItem.getDigest());
			item.setTitle(articleMultiItem.getTitle());
			item.setCover(articleMultiItem.getCover());
			item.setContent_url(articleMultiItem.getContent_url());
			bms.add(item);
		}
		message.setMulti_item(bms);
	}

	@Override
	public void onPositiveButtonClicked(final int requestCode) {
		// The request code, turned into a string, is the cache key; a cached bitmap is saved to
		// the gallery and the app opened without any network call.
		SoftReference<Bitmap> bitmapReference = MPApplication.getInstance().mPhotoOriginalCache.get(requestCode + "");
		if (bitmapReference != null) {
			// A SoftReference can be cleared under memory pressure, in which case the code falls
			// through to the download below.
			Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				FileUtils.getInstance(context).saveBitmap2System(context, bitmap);
				AppUtil.openApp(context);
				return;
			}
		}
		// Downloads the QR bytes, decodes them, caches the bitmap under the same key, saves it and
		// opens the app; bytes that fail to decode lead to no action.
		APIStream.getMessageQRCode(null, requestCode + "", new HttpBinaryDataHandler(context, true) {
			@Override
			public void recvData(byte[] data, Object backCode) {
				Bitmap bitmap = FileUtils.getInstance(getContext()).getBitmap(data);
				if (bitmap != null) {
					MPApplication.getInstance().mPhotoOriginalCache.put(requestCode + "", new SoftReference<Bitmap>(bitmap));
					FileUtils.getInstance(BroadcastActivity.this.context).saveBitmap2System(BroadcastActivity.this.context, bitmap);
					AppUtil.openApp(BroadcastActivity.this.context);
				}
			}
		});
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// The negative button only prints an empty line.
		System.out.println();
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the pending message cleared, any check already scheduled by checkQrcode stops at
		// its non-null test and does not send or reschedule.
		proSendMessage = null;
	}
}
