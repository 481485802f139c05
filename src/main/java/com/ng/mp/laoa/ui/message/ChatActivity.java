/*
 * Shows the conversation with one fan and sends that fan new messages. initData works out who the
 * fan is from the intent and fills the list from the local database. It then calls loadMessage,
 * which fetches recent messages, stores them and rebuilds the list from the database. A broadcast
 * receiver, registered only between onResume and onPause, runs the same reload. Every outgoing
 * text, image, voice or article message is first added as a pending row by beginSendMessage. Image
 * and voice files are uploaded first, and the returned file id becomes the content before
 * sendMessage posts the reply. Replies change the row's state in place, and errors add a system
 * notice row.
 */
package com.ng.mp.laoa.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ng.mp.laoa.base.BaseChatActivity;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MMMessageArticle;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMessage;
import com.ng.mp.laoa.ui.fans.FansInfoActivity;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.MTAEventImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseChatActivity {
	/**
	 * The fan being chatted with. Its fake id keys every database read, store and reply in this
	 * class.
	 */
	private FansModel fansModel;
	/**
	 * 聊天内容
	 */
	private LinkedList<MPMessage> messages = null;

	/**
	 * Holds the same list instance as messages, so any change to messages shows after
	 * notifyDataSetChanged.
	 */
	private ChatAdapter mAdapter = null;

	/**
	 * Created once and registered again on every resume, so broadcasts that arrive while the
	 * screen is paused trigger no reload.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MTAEventImpl.chatEvent(context);
		addListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action string must match the one MessageReceiver compares against, or broadcasts are
		// ignored.
		registerReceiver(messageReceiver, new IntentFilter("action_reveiver_chat_message"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		fansModel = (FansModel) intent.getParcelableExtra("fans");
		// Fallback when no parcelable fan is passed. Only the fake id and nick name are set, so
		// the remark name stays null and the title falls back to the nick name.
		if (fansModel == null) {
			String fake_id = intent.getStringExtra("fakeid");
			String nick_name = intent.getStringExtra("nickname");
			fansModel = new FansModel();
			fansModel.setFake_id(fake_id);
			fansModel.setNick_name(nick_name);
		}
		String titleTxt;
		// A remark name wins only when it is non-empty. For example, a remark of "" and a nick
		// name of "Tom" give the title "Tom".
		if (fansModel.getRemark_name() != null && fansModel.getRemark_name().length() != 0) {
			titleTxt = fansModel.getRemark_name();
		} else {
			titleTxt = fansModel.getNick_name();
		}
		titleBar.setTitleTxt(titleTxt);
		messages = new LinkedList<MPMessage>();
		mAdapter = new ChatAdapter(this, messages, fansModel);
		// Pull-to-refresh is off, so reloads come only from initData and the broadcast receiver.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(mAdapter);

		messages.clear();
		// Cached history is shown at once, before the network reply. Selecting size-1 scrolls to
		// the newest row, and with no cached rows the index is -1.
		messages.addAll(userDBHelper.getMessages(fansModel.getFake_id()));
		listView.getRefreshableView().setSelection(messages.size() - 1);
		// 初次加载读取最新20条消息
		loadMessage();
	}
	
	/**
	 * Lets code that holds this activity redraw the list after changing messages it contains.
	 */
	public void refreshAdapter(){
		mAdapter.notifyDataSetChanged();
	}

	private void loadMessage() {
		APIMessage.getRecent20Message(fansModel.getFake_id(), new HttpJsonDataHandler(this) {

			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JSONException, JsonParseException, JsonMappingException,
					IOException {
				// The list is rebuilt from the database after the fetched messages are stored, so
				// rows that exist only in memory disappear here. These are pending sends and
				// failure notices. A reply without messages leaves the list as it was.
				JSONArray jsonArray = jsonObject.getJSONArray("messages");
				// Builds the type List<MPMessage> so that Jackson maps each array element to an
				// MPMessage rather than to a generic map.
				JavaType type = mapper.getTypeFactory().constructParametricType(List.class, MPMessage.class);
				List<MPMessage> netMessages = mapper.readValue(jsonArray.toString(), type);
			
				// 解决重复消息
				try {
					// Only neighbouring entries are compared: an entry is dropped when its time
					// and content both equal the previous one. For example, times 100,100,101 with
					// the same content drop only the second. A null time or content throws before
					// removeAll runs, so the catch stores the whole list unfiltered.
					List<MPMessage> duplicates = new ArrayList<MPMessage>();
					if( netMessages.size()> 1 ){
						for( int i = 1 ; i < netMessages.size();i++){
							MPMessage lastMessage = netMessages.get(i-1);
							MPMessage currentMessage = netMessages.get(i);
							if( lastMessage.getDataTime().equals(currentMessage.getDataTime()) && lastMessage.getContent().equals( currentMessage.getContent())){
								duplicates.add(currentMessage);
							}
						}						
					}
					netMessages.removeAll(duplicates);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Fetched rows are stored first and then read back, so the list shows the
				// database's contents and order, not the raw reply.
				userDBHelper.addMessage(netMessages,fansModel.getFake_id());
				messages.clear();
				messages.addAll(userDBHelper.getMessages(fansModel.getFake_id()));
				mAdapter.notifyDataSetChanged();
				// Posted so that the scroll runs after the current pass, once the adapter change
				// has been taken in.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listView.getRefreshableView().setSelection(messages.size() - 1);
					}
				});

			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

		});
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		Intent intent = new Intent( ChatActivity.this, FansInfoActivity.class);
		intent.putExtra("fakeid", fansModel.getFake_id());
		startActivity(intent);
	}

	@Override
	protected void uploadImage(String path) {
		// A pending row of your own is marked with TEMP_FAKEID. Its time is in whole seconds as a
		// string, e.g. 12345678 ms becomes "12345".
		final MPMessage tempMessage = new MPMessage();
		tempMessage.setFilePath(path);
		tempMessage.setDataTime(System.currentTimeMillis() / 1000 + "");
		tempMessage.setType(MPMessage.IMAGE);
		tempMessage.setFakeid(MPMessage.TEMP_FAKEID);
		tempMessage.setNickName(userDetail.getUname());
		beginSendMessage(tempMessage);
		
		// The pending message is passed as the back code, and recvData casts backCode back to that
		// same object.
		APIMessage.uploadImage(new File(path),tempMessage,new HttpJsonDataHandler(context){

			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JsonParseException, JsonMappingException, JSONException,
					IOException {
				int ret = BeJsonUtil.getRet(jsonObject);
				final MPMessage message = (MPMessage) backCode;
				// On ret 0 the uploaded file id becomes the content, and the message is then sent
				// as a reply. Any other ret marks the row failed and adds the server's message as
				// a notice.
				if (ret == 0) {
					message.setContent(jsonObject.getString("file_id"));
					sendMessage(message);
				}else{
					message.setMessageState(MPMessage.MESSAGE_SEND_FAILED);
					buildFaildMessage(BeJsonUtil.getMsg(jsonObject));
				}
			}

			@Override
			public void onFailure(String content, Throwable error) {
				super.onFailure(content, error);
				// A network failure marks the row failed. buildFaildMessage then calls
				// notifyDataSetChanged, which also redraws this row.
				tempMessage.setMessageState(MPMessage.MESSAGE_SEND_FAILED);
				buildFaildMessage("图片上传失败");
			}
			
			
		});
	}

	@Override
	protected void uploadVoice(File file, int recodeTime) {
		final MPMessage tempMessage = new MPMessage();
		tempMessage.setFilePath(file.getAbsolutePath());
		tempMessage.setDataTime(( System.currentTimeMillis() / 1000 ) + "");
		tempMessage.setType(MPMessage.VOICE);
		tempMessage.setFakeid(MPMessage.TEMP_FAKEID);
		// The recorded length is kept on the message for display.
		tempMessage.setPlayLength(recodeTime);
		if (null != userDetail) {
			tempMessage.setNickName(userDetail.getUname());
		}
		beginSendMessage(tempMessage);
		APIMessage.uploadVoice(file, tempMessage, new HttpJsonDataHandler(context) {

			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JsonParseException, JsonMappingException, JSONException,
					IOException {
				super.recvData(jsonObject, backCode);
				int ret = BeJsonUtil.getRet(jsonObject);
				MPMessage message = (MPMessage) backCode;
				if (ret == 0) {
					message.setContent(jsonObject.getString("file_id"));
					sendMessage(message);
				}else{
					message.setMessageState(MPMessage.MESSAGE_SEND_FAILED);
					buildFaildMessage(BeJsonUtil.getMsg(jsonObject));
				}
			}
			@Override
			public void onFailure(String content, Throwable error) {
				tempMessage.setMessageState(MPMessage.MESSAGE_SEND_FAILED);
				buildFaildMessage("上传语音失败！");
			}

		});
	}
	@Override
	protected void sendTextMessage(String message) {
		final MPMessage tempMessage = new MPMessage();
		tempMessage.setContent(message);
		tempMessage.setDataTime(System.currentTimeMillis() / 1000 + "");
		tempMessage.setType(MPMessage.TEXT);
		tempMessage.setFakeid(MPMessage.TEMP_FAKEID);
		if (null != userDetail) {
			tempMessage.setNickName(userDetail.getUname());
		}
		beginSendMessage(tempMessage);
		// Text needs no upload, so it goes straight to the reply request.
		sendMessage(tempMessage);			

	}

	@Override
	protected void sendArticleMessage(Article articles) {
		final MPMessage tempMessage = new MPMessage();
		tempMessage.setDataTime(System.currentTimeMillis() / 1000 + "");
		tempMessage.setType(MPMessage.TEXTANDIMAGE);
		tempMessage.setFakeid(MPMessage.TEMP_FAKEID);
		tempMessage.setNickName(userDetail.getUname());
		List<MMMessageArticle> messageArticles = new ArrayList<MMMessageArticle>();
		// Each multi item is copied into an MMMessageArticle, and its seq becomes the index.
		for (ArticleMultiItem article : articles.getMulti_item()) {
			MMMessageArticle messageArticle = new MMMessageArticle();
			messageArticle.setContentUrl(article.getContent_url());
			messageArticle.setCover(article.getCover());
			messageArticle.setDigest(article.getDigest());
			messageArticle.setTitle(article.getTitle());
			messageArticle.setIndex(article.getSeq());
			messageArticles.add(messageArticle);
		}
		tempMessage.setMessageArticles(messageArticles);
		// The article's app id, as a string, is the content sent in the reply.
		tempMessage.setContent( articles.getApp_id() + "");
		beginSendMessage(tempMessage);
		sendMessage(tempMessage);		
	}

	private void sendMessage(final MPMessage message) {
		int type =  message.getType();
		// 图文消息以类型10回复
		if( type == MPMessage.TEXTANDIMAGE ){
			type = 10;
		}
		APIMessage.reply(fansModel.getFake_id(), type, message.getContent(), message, new HttpJsonDataHandler(this) {
					@Override
					public void recvData(JSONObject jsonObject,Object backCode) {
						int ret = BeJsonUtil.getRet(jsonObject);
						if (ret == 0) {
							// The state changes on the object already in messages, so only a
							// redraw is needed.
							message.setMessageState(MPMessage.MESSAGE_SENDED);
						}else{
							message.setMessageState(MPMessage.MESSAGE_SEND_FAILED);
							buildFaildMessage(BeJsonUtil.getMsg(jsonObject));
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String content, Throwable error) {
						// A network failure here marks the row failed but adds no notice row,
						// unlike a non-zero ret.
						super.onFailure(content, error);
						message.setMessageState(MPMessage.MESSAGE_SEND_FAILED);
						mAdapter.notifyDataSetChanged();
					}

				});
	}

	/**
	 * 
	 * @Method: buildFaildMessage
	 * @Description: 添加一条失败的消息
	 */
	private void buildFaildMessage(String errorMessage) {
		// A notice row is marked by fake id "-2" and id -1000. It lives only in memory, never in
		// the database.
		MPMessage tempMessage = new MPMessage();
		tempMessage.setDataTime(System.currentTimeMillis() / 1000 + "");
		tempMessage.setType(MPMessage.TEXT);
		tempMessage.setFakeid("-2");
		tempMessage.setId(-1000);// 这个id用于标示消息为错误提示
		tempMessage.setNickName("系统");
		tempMessage.setContent(errorMessage);
		messages.addLast(tempMessage);
		mAdapter.notifyDataSetChanged();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listView.getRefreshableView().setSelection(messages.size() - 1);
			}
		});
	}

	/**
	 * 
	 * @Method: beginSendMessage
	 * @Description: 开始发送消息
	 */
	private void beginSendMessage(MPMessage message) {
		// The state is set before the row is added, so the first draw already shows it as sending.
		message.setMessageState(MPMessage.MESSAGE_SENDING);
		messages.addLast(message);
		mAdapter.notifyDataSetChanged();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listView.getRefreshableView().setSelection(messages.size() - 1);
			}
		});
	}
	
	
	private class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching broadcast triggers a full fetch and rebuild.
			if( intent.getAction().equals("action_reveiver_chat_message")){
				loadMessage();
			}
		
		}
		
	}

}
