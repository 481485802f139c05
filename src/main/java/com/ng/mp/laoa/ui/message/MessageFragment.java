/*
 * Shows the signed-in account's conversations in a pull-to-refresh list. It fetches pages through
 * APIMessage and merges them so each contact has one entry, keyed by currentFakeid when set and
 * otherwise by fakeid. After every fetch, and after returning from a chat, isRead checks each
 * entry against the last-read copy stored by UserDBHelper, sets its read flag and sends the unread
 * count to MainActivity's badge. MainActivity drives the rest through the listener callbacks: a
 * push triggers a refresh, makeMessageRead clears every badge, and loaded user details show the
 * avatar.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bluemor.reddotface.view.DragLayout;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.db.UserDBHelper;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.net.api.APIMessage;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener, MainActivity.OnMessageFragmentListener {
	protected PullToRefreshListView mListView;
	private static final int PAGE_SIZE = 15;
	/**
	 * Paging cursor; it is sent with every request, replaced by each successful response, and kept
	 * across recreation in the saved bundle.
	 */
	private int offset = 0;
	private int last_message_id = 0;
	private LayoutInflater mInflater;
	private ArrayList<MPMessage> messages = new ArrayList<MPMessage>();
	private MessageAdapter mAdapter;
	private String passport;
	private UserDBHelper userDBHelper = null;
	private MainActivity mainActivity;
	/**
	 * Last-read message per contact key, reloaded from the database on each isRead call;
	 * makeMessageRead works from whatever the latest isRead call loaded.
	 */
	private Map<String, MPMessage> badgeCaches = new HashMap<String, MPMessage>();
	private CircleImageView mCircleImageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with a "passport" argument; it names the per-user folder
		// used by the file cache.
		passport = getArguments().getString("passport");
		mainActivity = (MainActivity) getActivity();
		userDBHelper = new UserDBHelper(getActivity(), APICommon.getCookieByName("cookie_user_tag"));
		// When restored, the saved list and cursor are reused and isFrist is cleared, so init
		// shows the list without starting a refresh.
		if (savedInstanceState != null) {
			isFrist = false;
			messages = savedInstanceState.getParcelableArrayList("messages");
			offset = savedInstanceState.getInt("offset");
			last_message_id = savedInstanceState.getInt("last_message_id");
		}
	}

	/**
	 * True only for a freshly created instance; init reads it to decide whether a non-empty list
	 * needs a refresh.
	 */
	private boolean isFrist = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message, container, false);
		findView(rootView);
		init();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("messages", messages);
		outState.putInt("offset", offset);
		outState.putInt("last_message_id", last_message_id);
	}

	@Override
	protected void findView(View rootView) {
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_message);
		mCircleImageView = (CircleImageView) rootView.findViewById(R.id.img_head);
	}

	/**
	 * Needs findView to have run first, since it uses both views; it also registers this fragment
	 * as MainActivity's listener.
	 */
	protected void init() {
		UserDetail userDetail = MPApplication.getInstance().getUserDetail();
		if (userDetail != null) {
			mCircleImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(userDetail.getUheadUrl(), mCircleImageView, Config.options2);
		}
		mainActivity.setOnMessageFragmentListener(this);
		mInflater = LayoutInflater.from(getActivity());
		mAdapter = new MessageAdapter(getActivity(), messages);
		// BOTH lets a pull down refresh the newest messages (type 1) and a pull up load more (type
		// 2).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().addFooterView(mInflater.inflate(R.layout.include_line, null), null, false);
		mListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		// An empty list starts with a type 2 load; a non-empty list can only come from the saved
		// bundle, so it is shown as is once its read flags are recomputed.
		if (messages == null || messages.size() == 0) {
			messages = new ArrayList<MPMessage>();
			getMessage(2, "");
		} else {
			if (isFrist) {
				getMessage(1, "");
			}
			isRead();
			mAdapter.setDataList(messages);
			mAdapter.notifyDataSetChanged();
		}
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (messages.size() == 0) {
					getMessage(2, "");
				} else {
					getMessage(1, "");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Joins the key of every shown entry with commas for the load-more request, e.g.
				// keys "a" and "b" give "a,b," and the trim below leaves "a,b"; for an empty list
				// the size check skips the trim, which would otherwise call substring(0, -1).
				StringBuffer sBuffer = new StringBuffer();
				for (MPMessage message : messages) {
					if (message.getCurrentFakeid() == null || message.getCurrentFakeid().length() == 0) {
						sBuffer.append(message.getFakeid() + ",");
					} else {
						sBuffer.append(message.getCurrentFakeid() + ",");
					}
				}
				String fakeids = sBuffer.toString();
				if (messages.size() > 0) {
					fakeids = fakeids.substring(0, fakeids.length() - 1);
				}
				getMessage(2, fakeids);
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				MPMessage msg = mAdapter.getItem(position);
				// currentFakeid is preferred because isRead may overwrite fakeid with the stored
				// message's fakeid while keeping the contact's id in currentFakeid.
				String fakeid = null;
				String nikeName = null;
				if (msg.getCurrentFakeid() == null || msg.getCurrentFakeid().length() == 0) {
					fakeid = msg.getFakeid();
					nikeName = msg.getNickName();
				} else {
					fakeid = msg.getCurrentFakeid();
					nikeName = msg.getCurrentNiceName();
				}
				intent.putExtra("fakeid", fakeid);
				intent.putExtra("nickname", nikeName);
				// Whatever the chat returns, onActivityResult recomputes the read flags for the
				// messages read there.
				startActivityForResult(intent, 0);
			}
		});

		mCircleImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				if (null != activity) {
					// The avatar toggles the drawer; any status other than Close or Open is
					// ignored.
					DragLayout.Status status = activity.getDragStatus();
					if (status == DragLayout.Status.Close) {
						activity.openDrag();
					} else if (status == DragLayout.Status.Open) {
						activity.closeDrag();
					}
				}
			}

		});
	}

	private void getMessage(int type, String fakeids) {
		APIMessage.getMessage(last_message_id, PAGE_SIZE, offset, type, fakeids, new HttpJsonDataHandler(getActivity()) {

			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JSONException, JsonParseException, JsonMappingException, IOException {
				int ret = BeJsonUtil.getRet(jsonObject);
				if (ret == 0) {
					offset = jsonObject.getInt("offset");
					last_message_id = jsonObject.getInt("last_message_id");
					JSONArray jUserMessages = jsonObject.getJSONArray("listMessages");
					// Jackson needs the parametric type List<MPMessage> to map the listMessages
					// array to message objects instead of plain maps.
					JavaType t = MessageFragment.this.mapper.getTypeFactory().constructParametricType(List.class, MPMessage.class);
					List<MPMessage> netMessages = MessageFragment.this.mapper.readValue(jUserMessages.toString(), t);
					messages.addAll(netMessages);
					// buildMessage returns entries in HashMap order, so the sort must follow;
					// isRead must run before the adapter sees the list because it rewrites entries
					// that are already read.
					messages = (ArrayList<MPMessage>) buildMessage(netMessages);
					Collections.sort(messages);
					isRead();
					mAdapter.setDataList(messages);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Called for both success and failure, so the pull spinner always stops.
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(String content, Throwable error) {
				super.onFailure(content, error);
			}
		});
	}

	/**
	 * Keys the current entries by currentFakeid or fakeid, then puts each network message under
	 * its fakeid, so a fresh message replaces the shown entry for the same contact; e.g. a shown
	 * entry and a new message both keyed "7" leave only the new message.
	 */
	private List<MPMessage> buildMessage(List<MPMessage> netMessage) {
		Map<String, MPMessage> mapMessages = new HashMap<String, MPMessage>();

		for (MPMessage message : messages) {
			if (message.getCurrentFakeid() == null || message.getCurrentFakeid().length() == 0) {
				mapMessages.put(message.getFakeid(), message);
			} else {
				mapMessages.put(message.getCurrentFakeid(), message);
			}
		}

		for (MPMessage message : netMessage) {
			if (mapMessages.containsKey(message.getFakeid())) {
				mapMessages.remove(message);
			}
			mapMessages.put(message.getFakeid(), message);
		}

		List<MPMessage> result = new ArrayList<MPMessage>();
		for (String key : mapMessages.keySet()) {
			result.add(mapMessages.get(key));
		}
		return result;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isRead();
		mAdapter.setDataList(messages);
		mAdapter.notifyDataSetChanged();
	};

	/**
	 * An entry is unread when no last-read copy exists or the copy's dataTime is older, e.g.
	 * stored 100 against 120; with equal times it is read and takes on the stored message's
	 * content. Both times go through Long.valueOf, so a non-numeric dataTime throws
	 * NumberFormatException.
	 */
	private void isRead() {
		badgeCaches = userDBHelper.getAllLastMessage();
		int count = 0;
		for (MPMessage message : messages) {
			String fakeid = message.getFakeid();
			if (message.getCurrentFakeid() != null && message.getCurrentFakeid().length() != 0) {
				fakeid = message.getCurrentFakeid();
			}
			MPMessage lastMessage = badgeCaches.get(fakeid);
			if (lastMessage == null || Long.valueOf(lastMessage.getDataTime()) < Long.valueOf(message.getDataTime())) {
				message.setRead(false);
				count++;
			} else {
				String sfakeid = message.getFakeid();
				String snikeName = message.getNickName();
				if (message.getCurrentFakeid() != null && message.getCurrentFakeid().length() != 0) {
					sfakeid = message.getCurrentFakeid();
					snikeName = message.getCurrentNiceName();
				}
				// Stores the contact's id and name in the current fields before setFakeid may
				// replace fakeid, so lookups and the chat screen keep the same contact key.
				message.setCurrentFakeid(sfakeid);
				message.setCurrentNiceName(snikeName);
				message.setRead(true);
				message.setMessageArticles(lastMessage.getMessageArticles());
				message.setType(lastMessage.getType());
				message.setContent(lastMessage.getContent());
				message.setNickName(lastMessage.getNickName());
				message.setDataTime(lastMessage.getDataTime());
				message.setId(lastMessage.getId());
				message.setPlayLength(lastMessage.getPlayLength());
				message.setFakeid(lastMessage.getFakeid());
			}
		}
		// The badge shows only the entries counted as unread in this pass.
		mainActivity.setBadgeButton(count);
	}

	@Override
	public void makeMessageRead() {
		for (MPMessage message : messages) {
			String fakeid = message.getFakeid();
			if (message.getCurrentFakeid() != null && message.getCurrentFakeid().length() != 0) {
				fakeid = message.getCurrentFakeid();
			}
			MPMessage lastMessage = badgeCaches.get(fakeid);
			if (lastMessage == null || Long.valueOf(lastMessage.getDataTime()) < Long.valueOf(message.getDataTime())) {
				message.setRead(true);
				userDBHelper.setLastReadMessage(message);
			}
		}
		mAdapter.notifyDataSetChanged();
		mainActivity.setBadgeButton(0);
	}

	@Override
	public void onLoadedUserDetail() {
		UserDetail userDetail = MPApplication.getInstance().getUserDetail();
		if (userDetail != null) {
			mCircleImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(userDetail.getUheadUrl(), mCircleImageView, Config.options2);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mainActivity != null) {
			mainActivity.setOnMessageFragmentListener(null);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private int count = 0;

	@Override
	public void onReceiverMessage() {
		// count only numbers this log line.
		Log.i("http", (count++) + "");
		// A pushed message refreshes the newest page (type 1).
		getMessage(1, "");
	}

	// Caches the message list and paging state in the user's storage directory.
	private void saveMessagesToFile() {
		// A null or empty list writes nothing and leaves any earlier file in place.
		if (messages == null || messages.size() == 0)
			return;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		String fileName = "messages";
		// The file sits at storage directory / passport / "messages"; the passport folder is
		// created first when missing.
		fileName = FileUtils.getInstance(getActivity()).getStorageDirectory() + File.separator + passport + File.separator + fileName;
		File file = new File(FileUtils.getInstance(getActivity()).getStorageDirectory() + File.separator + passport);
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
			fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			// getMessagesByFile reads back this map, so the keys "messages", "offset" and
			// "last_message_id" must match on both sides.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("messages", messages);
			map.put("offset", offset);
			map.put("last_message_id", last_message_id);
			oos.writeObject(map);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the map written by saveMessagesToFile, or null when the file is missing or cannot be
	 * read; the errors are only printed, so callers must check for null and cast each value.
	 */
	private Map<String, Object> getMessagesByFile() {
		Map<String, Object> map = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			String fileName = "messages";
			fileName = FileUtils.getInstance(getActivity()).getStorageDirectory() + File.separator + passport + File.separator + fileName;
			fis = new FileInputStream(fileName);
			ois = new ObjectInputStream(fis);
			map = (Map<String, Object>) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
}
