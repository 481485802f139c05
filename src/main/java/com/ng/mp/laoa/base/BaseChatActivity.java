/*
 * An abstract chat screen that puts an input bar onto a pull-to-refresh message list: typed text
 * with emoticons, hold-to-talk voice, and a "plus" panel for gallery, camera, articles and saved
 * phrases. The actual sending is left to subclasses through five abstract hooks. onCreate inflates
 * the layout, finds the views, attaches listeners, sets up the emote pager and phrase list, and
 * then calls initData. Show/hide helpers keep the panels consistent, and they attach or detach one
 * shared touch listener on the title bar and list so a tap there collapses the open panel. Voice
 * capture is a small state machine kept in static fields: touch-down starts a recorder and a
 * ticking thread, which posts volume updates and a time-limit stop to mHandler, and touch-up or
 * that stop checks size and duration before uploadVoice.
 */
package com.ng.mp.laoa.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.db.UserDBHelper;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.Phrase;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.net.api.APIMessage;
import com.ng.mp.laoa.ui.message.CreatePhraseActivity;
import com.ng.mp.laoa.ui.message.EmotePageAdapter;
import com.ng.mp.laoa.ui.message.MaterialActivity;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.MPMediaPlayer;
import com.ng.mp.laoa.util.MPMediaRecorder;
import com.ng.mp.laoa.util.PhotoUtils;
import com.ng.mp.laoa.widget.EmoticonsEditText;
import com.ng.mp.laoa.widget.TitleBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChatActivity extends AbsListViewBaseActivity implements TitleBar.OnTitleBarClickListener
{
	/**
	 * Request code for CreatePhraseActivity; onActivityResult reloads phrases on it whatever the
	 * result code is.
	 */
	protected static final int				CODE_CREATE_PHRASE		= 1000;
	/**
	 * Limit of 59000 ms, checked by RecoderThread against recodeTime; the thread's `MAX_TIME != 0`
	 * test is what turns a value of 0 into no limit.
	 */
	private static int						MAX_TIME				= 1000 * 59;				//最长录制时间，单位毫秒，0为无时间限制
	/**
	 * Recording phases. These and RECODE_STATE are static, so one phase is shared by every
	 * instance of this class and its subclasses in the process, and RecoderThread reads it from
	 * its own thread.
	 */
	private static int						RECORD_NO				= 0;
	private static int						RECORD_ING				= 1;
	private static int						RECODE_ED				= 2;
	private static int						RECODE_CANCEL			= 3;
	/**
	 * Starts at RECORD_NO. ACTION_DOWN starts a take only when this is not RECORD_ING, and
	 * ACTION_UP and handler message 16 each finish one only while it is RECORD_ING, so a take is
	 * stopped and sent at most once.
	 */
	private static int						RECODE_STATE			= RECORD_NO;
	protected TitleBar						titleBar				= null;
	private Activity						mContext;
	protected ImageView						mBtnPlus;
	protected TextView						mBtnRecord;
	protected TextView						mTxtCamera;
	protected TextView						mTxtPhotos;
	protected Button						mBtnVoice;
	protected TextView						mTextArticle;
	protected TextView						mTextPhrase;
	protected Button						mBtnKeyBoard;
	protected ImageView						mBtnEmote;
	protected Button						mBtnSend;
	protected EmoticonsEditText				mEmoteEditText;
	protected CirclePageIndicator			mIndicator;
	protected FrameLayout					mLayoutEmote;
	protected FrameLayout					mLayoutChatPlus;
	protected LinearLayout					mLayoutRecord;
	protected ImageView						mImageVolume;
	private LinearLayout					mLayoutRecording;	//正在录音提示背景
	private LinearLayout					mLayoutRecordCancel;//取消录音
	private LinearLayout					mLayoutRecordTooShort;	//录音过短
	/**
	 * Set from PhotoUtils.takePicture when the camera is launched, read back in the CODE_CAMERA
	 * result, then set to null whatever the result code was.
	 */
	protected String						mCameraImagePath;
	/**
	 * Milliseconds recorded so far. RecoderThread resets it to 0 at the start of each take and
	 * adds 200 per tick, so it is always a multiple of 200.
	 */
	private static int						recodeTime				= 0;								//录制时间
	/**
	 * Latest recorder amplitude, written by RecoderThread and read on the UI thread by
	 * setDialogImage after message 17.
	 */
	private static double					voiceValue				= 0.0;								//录制音量大小
	protected ViewPager						mEmoteViewPager;
	protected ListView						mListPhease;
	protected UserDetail					userDetail;
	/**
	 * The same list object is handed to phraseAdapter, so loadPhrase refills it in place and then
	 * notifies the adapter.
	 */
	protected List<Phrase>					phrases					= new ArrayList<Phrase>();
	protected PhraseAdapter					phraseAdapter			= null;
	protected UserDBHelper					userDBHelper			= null;
	/**
	 * RECORD_ING while the finger stays on or below the record button, RECODE_CANCEL once a move
	 * event finds it above the button; the upload paths skip the take only when it is
	 * RECODE_CANCEL.
	 */
	private int								RECODE_CANCEL_STATE		= RECODE_CANCEL;					//录音状态标识
	/**
	 * A new recorder is created for each take, named with a random UUID; the stop paths read its
	 * path to find the file.
	 */
	private MPMediaRecorder					recorder				= null;								// 录音实例对象

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mContext = this;
		// Cached user detail from the application singleton, kept for subclasses.
		userDetail = MPApplication.getInstance().getUserDetail();
		// findView must run before addListener, because the listeners are attached to the fields
		// it fills.
		findView();
		addListener();

		// The per-user database helper is keyed by the value of the "cookie_user_tag" cookie.
		userDBHelper = new UserDBHelper(mContext, APICommon.getCookieByName("cookie_user_tag"));
		// 加载表情FRAGMENT
		mEmoteViewPager.setAdapter(new EmotePageAdapter(getSupportFragmentManager()));
		mIndicator.setRadius(8);
		mIndicator.setPageColor(Color.rgb(162, 162, 162));
		mIndicator.setViewPager(mEmoteViewPager);

		// Built with the inherited context field; the phrase list is filled later by loadPhrase's
		// network callback.
		phraseAdapter = new PhraseAdapter(context, phrases);
		mListPhease.setAdapter(phraseAdapter);
		loadPhrase();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 去掉oncreat刚进界面时显示的蓝色横线
		// Runs last, so subclasses see every view, adapter and listener already set up.
		initData();
	}

	@Override
	protected void findView()
	{
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		// listView is the inherited list field; the touch and item listeners below compare against
		// it to tell list events from other views.
		listView = (PullToRefreshListView) findViewById(R.id.lv_chat_message);

		mBtnEmote = (ImageView) findViewById(R.id.btn_emote);
		mBtnPlus = (ImageView) findViewById(R.id.btn_puls);
		mEmoteEditText = (EmoticonsEditText) findViewById(R.id.chat_textditor_eet_editer);
		mBtnVoice = (Button) findViewById(R.id.btn_voice);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnRecord = (TextView) findViewById(R.id.btn_rcd);
		mLayoutEmote = (FrameLayout) findViewById(R.id.ll_chat_emote);
		mLayoutChatPlus = (FrameLayout) findViewById(R.id.ll_chat_more);
		mLayoutRecord = (LinearLayout) findViewById(R.id.chat_layout_editor);
		mImageVolume = (ImageView) findViewById(R.id.volume);
		mEmoteViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mTxtPhotos = (TextView) findViewById(R.id.txt_photos);
		mTextArticle = (TextView) findViewById(R.id.txt_article);
		mTxtCamera = (TextView) findViewById(R.id.txt_camera);
		mTextPhrase = (TextView) findViewById(R.id.txt_phrase);
		mListPhease = (ListView) findViewById(R.id.list_phrase);
		mBtnKeyBoard = (Button) findViewById(R.id.btn_keyBoard);
		mLayoutRecording = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		mLayoutRecordCancel = (LinearLayout) findViewById(R.id.voice_rcd_cancel);
		mLayoutRecordTooShort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
	}

	protected void addListener()
	{
		mBtnVoice.setOnClickListener(mOnClickListener);
		mBtnEmote.setOnClickListener(mOnClickListener);
		mBtnRecord.setOnClickListener(mOnClickListener);
		mBtnRecord.setOnTouchListener(mOnTouchListener);
		mBtnSend.setOnClickListener(mOnClickListener);
		mBtnPlus.setOnClickListener(mOnClickListener);
		mBtnKeyBoard.setOnClickListener(mOnClickListener);
		mTextArticle.setOnClickListener(mOnClickListener);
		mTextPhrase.setOnClickListener(mOnClickListener);
		mTxtCamera.setOnClickListener(mOnClickListener);
		mTxtPhotos.setOnClickListener(mOnClickListener);
		mEmoteEditText.setOnClickListener(mOnClickListener);
		mListPhease.setOnItemClickListener(mOnItemClickListener);
		mListPhease.setOnItemLongClickListener(onItemLongClickListener);
		listView.setOnItemClickListener(mOnItemClickListener);
		// After every edit, the voice or send button is toggled to match whether the box is empty.
		mEmoteEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				showBtnSend();
			}
		});
		// Gaining focus closes both panels so the soft keyboard and a panel are not shown
		// together.
		mEmoteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					hideEmote();
					hidePlus();
					showBtnSend();
				}
			}
		});
		titleBar.setOnTitleBarClickListener(this);
	}

	/**
	 * 布局控件点击监听
	 */
	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														// A single handler shared by every clickable view in
														// the input bar, dispatched by view id.
														switch (v.getId())
														{
														case R.id.btn_send:
															sendTextMessage(mEmoteEditText.getText().toString());
															// Clearing the box fires afterTextChanged, which
															// swaps the send button back to the voice button.
															mEmoteEditText.getText().clear();
															break;
														// 显示加号内部的内容
														case R.id.btn_puls:
															if (mLayoutChatPlus.getVisibility() == View.GONE)
															{
																showPuls();
															} else
															{
																hidePlus();
															}
															break;
														case R.id.btn_emote:
															if (mLayoutEmote.getVisibility() == View.GONE)
															{
																showEmote();
															} else
															{
																hideEmote();
															}
															break;
														// Voice mode: the text box and emote button are
														// replaced by the hold-to-talk button and a keyboard
														// button, and every panel and the keyboard are
														// closed.
														case R.id.btn_voice:
															mBtnVoice.setVisibility(View.GONE);
															mBtnRecord.setVisibility(View.VISIBLE);
															mEmoteEditText.setVisibility(View.GONE);
															mBtnKeyBoard.setVisibility(View.VISIBLE);
															mBtnEmote.setVisibility(View.GONE);
															hideEmote();
															hidePlus();
															hideKeyBoard();
															break;
														// Text mode, the reverse of voice mode; showBtnSend
														// then picks send or voice from the text already in
														// the box.
														case R.id.btn_keyBoard:
															mBtnKeyBoard.setVisibility(View.GONE);
															mBtnEmote.setVisibility(View.VISIBLE);
															mEmoteEditText.setVisibility(View.VISIBLE);
															mBtnRecord.setVisibility(View.GONE);
															mBtnVoice.setVisibility(View.VISIBLE);
															hideEmote();
															hidePlus();
															hideKeyBoard();
															showBtnSend();
															break;
														case R.id.chat_textditor_eet_editer:
															hideEmote();
															hidePlus();
															break;
														case R.id.txt_photos:
															PhotoUtils.selectPhoto(mContext);
															break;
														case R.id.txt_camera:
															// The target path is remembered here because the
															// camera result only reports success, and the
															// CODE_CAMERA branch reads the file from this path.
															mCameraImagePath = PhotoUtils.takePicture(mContext);
															break;
														case R.id.txt_article:
															Intent intent = new Intent(context, MaterialActivity.class);// 进入素材列表
															// The chosen article returns in onActivityResult
															// under MaterialActivity.CODE_MESSAGE.
															startActivityForResult(intent, MaterialActivity.CODE_MESSAGE);
															break;
														case R.id.txt_phrase:
															Intent createPhrase = new Intent(context, CreatePhraseActivity.class);// 进入创建短语
															startActivityForResult(createPhrase, CODE_CREATE_PHRASE);
															break;
														}
													}
												};

	/**
	 * 显示加号内部的内容
	 */
	protected void showPuls()
	{
		// Opening the plus panel also forces the bar back into text mode and closes the emote
		// panel and keyboard.
		mLayoutChatPlus.setVisibility(View.VISIBLE);
		mBtnKeyBoard.setVisibility(View.GONE);
		mBtnEmote.setVisibility(View.VISIBLE);
		mEmoteEditText.setVisibility(View.VISIBLE);
		mBtnRecord.setVisibility(View.GONE);
		mBtnVoice.setVisibility(View.VISIBLE);
		hideEmote();
		hideKeyBoard();
		showBtnSend();

		// Attached after hideEmote, which had just cleared these listeners, so a touch on the list
		// or title bar can close the panel.
		titleBar.setOnTouchListener(mOnTouchListener);
		listView.setOnTouchListener(mOnTouchListener);

		// Scrolls the list to its last row 50 ms later, after the panel has been made visible, so
		// the newest messages stay in view.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				listView.getRefreshableView().setSelection(listView.getRefreshableView().getCount() - 1);
			}
		}, 50);
	}

	/**
	 * 是否显示发送按钮
	 */
	protected void showBtnSend()
	{
		Editable s = mEmoteEditText.getText();
		// An empty box shows the voice button and any text shows send; for example, typing "a"
		// hides voice and shows send.
		if (s != null & s.toString().length() == 0)
		{
			mBtnVoice.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
		} else
		{
			mBtnVoice.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏加号内部的内容
	 */
	private void hidePlus()
	{
		mLayoutChatPlus.setVisibility(View.GONE);
		// Detaches the collapse listener; this also detaches it for the emote panel, so showEmote
		// reattaches it after calling hidePlus.
		titleBar.setOnTouchListener(null);
		listView.setOnTouchListener(null);
	}

	/**
	 * 显示表情布局
	 */
	private void showEmote()
	{
		mLayoutEmote.setVisibility(View.VISIBLE);
		// The box stays focusable so emoticons picked from the pager can be inserted at its
		// cursor.
		mEmoteEditText.setFocusable(true);
		hidePlus();
		hideKeyBoard();

		// Must come after hidePlus, which cleared both listeners.
		titleBar.setOnTouchListener(mOnTouchListener);
		listView.setOnTouchListener(mOnTouchListener);

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				listView.getRefreshableView().setSelection(listView.getRefreshableView().getCount() - 1);
			}
		}, 50);
	}

	/**
	 * 隐藏表情布局
	 */
	private void hideEmote()
	{
		mLayoutEmote.setVisibility(View.GONE);
		titleBar.setOnTouchListener(null);
		listView.setOnTouchListener(null);
	}

	/**
	 * 显示键盘
	 */
	protected void showKeyBoard()
	{
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.showSoftInput(mEmoteEditText, 0);
	}

	/**
	 * 隐藏键盘
	 */
	protected void hideKeyBoard()
	{
		// The window token comes from the focused view, so nothing is done when no view holds
		// focus.
		if (getCurrentFocus() != null)
		{
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示录制声音图示
	 */
	private void showVoiceBar()
	{
		mLayoutRecord.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏录制声音图示
	 * */
	private void hideVoiceBar()
	{
		mLayoutRecord.setVisibility(View.GONE);
	}

	/**
	 * 录音按钮及列表的触摸监听
	 */
	private View.OnTouchListener	mOnTouchListener	= new View.OnTouchListener()
												{
													public boolean onTouch(View v, MotionEvent event)
													{
														// Any touch on the message list closes both panels
														// and the keyboard.
														if (v == listView)
														{
															hideEmote();
															hidePlus();
															hideKeyBoard();
														}
														// The record button is matched by id; the list and
														// title bar have other ids and only get the collapse
														// above.
														if (v.getId() == mBtnRecord.getId())
														{
															switch (event.getAction())
															{
															case MotionEvent.ACTION_DOWN: // 手指按下，开始录音
																// Ignores a second down event while a take is
																// already running.
																if (RECODE_STATE != RECORD_ING)
																{
																	// The recording needs mounted external storage;
																	// without it a toast is shown and nothing starts.
																	String state = android.os.Environment.getExternalStorageState();
																	if (!state.equals(android.os.Environment.MEDIA_MOUNTED))
																	{
																		showShortToast("sdk不存在,不能发送语音！");
																		return false;
																	}
																	// Both flags are set before the thread starts, so
																	// its loop condition holds from its first check and
																	// the take is not treated as cancelled.
																	RECODE_STATE = RECORD_ING;
																	RECODE_CANCEL_STATE = RECORD_ING;
																	mLayoutRecordCancel.setVisibility(View.GONE);
																	mLayoutRecording.setVisibility(View.VISIBLE);
																	showVoiceBar();
																	recorder = new MPMediaRecorder(UUID.randomUUID().toString());
																	recorder.start();
																	beginRecoder();
																}
																// Returns false, so the touch is not consumed and
																// the button's own handling of the event continues.
																return false;

															case MotionEvent.ACTION_UP: // 手指离开屏幕，发送录音
																if (RECODE_STATE == RECORD_ING)
																{
																	RECODE_STATE = RECODE_ED;
																	hideVoiceBar();
																	recorder.stop();
																	// The take is sent unless the last move event set
																	// this flag to RECODE_CANCEL, meaning the finger was
																	// above the button's top edge. Each press sets it to
																	// RECORD_ING, so a press and release with no move in
																	// between sends the take.
																	if (RECODE_CANCEL_STATE != RECODE_CANCEL)
																	{
																		// 发送声音
																		File file = new File(recorder.getPath());
																		// A take is sent only if its file exists and is
																		// under 5242880 bytes (5 × 1024 × 1024);
																		// beforeUploadVoice then applies the minimum
																		// duration.
																		if (file.exists())
																		{
																			if (file.length() < 5242880L)
																			{
																				beforeUploadVoice(file, recodeTime);
																			} else
																			{
																				showShortToast("录音文件不得大于5m");
																			}
																		}
																	}
																}
																return false;

															case MotionEvent.ACTION_MOVE: // 手指移动时，检测是否上移，是则删除，否则继续录音
																// 正在录音才处理移动事件
																if (RECODE_STATE == RECORD_ING)
																{
																	// getY is relative to the button, so a negative
																	// value means the finger is above its top edge; the
																	// hint flips between recording and cancel as the
																	// finger crosses it.
																	if (event.getY() < 0)
																	{
																		mLayoutRecordCancel.setVisibility(View.VISIBLE);
																		mLayoutRecording.setVisibility(View.GONE);
																		RECODE_CANCEL_STATE = RECODE_CANCEL;
																	} else
																	{
																		mLayoutRecordCancel.setVisibility(View.GONE);
																		mLayoutRecording.setVisibility(View.VISIBLE);
																		RECODE_CANCEL_STATE = RECORD_ING;
																	}
																}
																break;
															}
														}
														return false;
													}
												};

	/**
	 * listView控件点击监听
	 */
	private AdapterView.OnItemClickListener	mOnItemClickListener	= new AdapterView.OnItemClickListener()
														{
															@Override
															public void onItemClick(AdapterView<?> parent, View view, int position, long id)
															{
																// This one listener serves both the phrase list and
																// the message list, told apart by the parent view.
																if (parent == mListPhease)
																{
																	// Appends the tapped phrase to whatever is already
																	// typed, then puts the cursor at the end.
																	mEmoteEditText.setText(mEmoteEditText.getText().append(phrases.get(position).getPcontent()));
																	mEmoteEditText.setSelection(mEmoteEditText.getText().toString().length());// 将光标放到text的尾部

																} else if (parent == listView.getRefreshableView())
																{
																	hideEmote();
																	hidePlus();
																	hideKeyBoard();
																}
															}
														};

	/**
	 * 用于在短语列表长按删除短语
	 */
	private AdapterView.OnItemLongClickListener		onItemLongClickListener	= new AdapterView.OnItemLongClickListener()
																{
																	@Override
																	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
																	{
																		if (parent == mListPhease)
																		{
																			// Asks for confirmation; on "删除" the phrase is
																			// deleted on the server by its id, and the list is
																			// reloaded only after the server replies.
																			BaseDialog baseDialog = BaseDialog.getDialog(context, "删除该条短语", "删除：" + phrases.get(position).getPcontent(), "删除",
																					new DialogInterface.OnClickListener()
																					{
																						@Override
																						public void onClick(DialogInterface dialog, int which)
																						{
																							APIMessage.deletePhease(phrases.get(position).getId(), new HttpJsonDataHandler(context)
																							{
																								@Override
																								public void recvData(JSONObject jsonObject, Object backCode)
																								{
																									loadPhrase();
																								}
																							});
																							dialog.cancel();
																						}
																					}, "取消", new DialogInterface.OnClickListener()
																					{
																						@Override
																						public void onClick(DialogInterface dialog, int which)
																						{
																							dialog.cancel();
																						}
																					});
																			baseDialog.show();
																		}
																		// Consumed, so the release does not also add the phrase to the box.
																		return true;
																	}
																};

	/**
	 * 加载自定义的短语
	 */
	private void loadPhrase()
	{
		// Fetches only when the global object map has no "phease" key; when that key is present
		// nothing is loaded and the current list is left as it is.
		if (!MPApplication.mGLobalObject.containsKey("phease"))
		{
			APIMessage.getPhrase(new HttpJsonDataHandler(context)
			{
				@Override
				public void recvData(JSONObject jsonObject, Object backCode) throws JsonParseException, JsonMappingException, IOException, JSONException
				{
					// Cleared and refilled in place rather than replaced, because phraseAdapter
					// holds this exact list.
					phrases.clear();
					// Builds a Jackson List<Phrase> type so the "phrases" JSON array maps straight
					// onto Phrase objects.
					JavaType type = BaseChatActivity.this.mapper.getTypeFactory().constructParametricType(List.class, Phrase.class);
					List<Phrase> netPhrases = BaseChatActivity.this.mapper.readValue(jsonObject.getJSONArray("phrases").toString(), type);
					phrases.addAll(netPhrases);
					phraseAdapter.notifyDataSetChanged();// 变更phrase列表
				}
			});
		}
	}

	/**
	 * 选择表情并加载
	 * @param text 表情文本，"delete"表示删除光标前的内容
	 */
	public void selectEmote(String text)
	{
		// The special text "delete" acts as backspace: it removes one character, or a whole
		// emoticon image when one ends right at the cursor.
		if (text.equals("delete"))
		{
			Spanned s = mEmoteEditText.getEditableText();
			int cursor = mEmoteEditText.getSelectionStart();
			if (cursor != 0)
			{
				// Looks at the last image span returned for the range before the cursor. For
				// example, with "ab" plus an emoticon span over 2..9 and the cursor at 9, the
				// span's end equals the cursor, so 2..9 is deleted in one step.
				ImageSpan[] imageSpan = s.getSpans(0, cursor, ImageSpan.class);
				Editable et = mEmoteEditText.getText();
				if (imageSpan.length == 0)
				{
					et.delete(cursor - 1, cursor);
				} else
				{
					int i = imageSpan.length - 1;
					int start = s.getSpanStart(imageSpan[i]);
					int end = s.getSpanEnd(imageSpan[i]);
					if (end != cursor)
					{
						et.delete(cursor - 1, cursor);
					} else
					{
						et.delete(start, end);
					}
					mEmoteEditText.invalidate();
				}
			}
		} else
		{
			// Inserts at the cursor, then resets the text and puts the cursor back after the
			// insert, because setText does not keep it there. For example, from cursor 3 an insert
			// 7 characters long leaves the cursor at 10.
			int start = mEmoteEditText.getSelectionStart();
			CharSequence content = mEmoteEditText.getText().insert(start, text);
			mEmoteEditText.setText(content);
			// 定位光标位置
			CharSequence info = mEmoteEditText.getText();
			if (info instanceof Spannable)
			{
				Spannable spanText = (Spannable) info;
				Selection.setSelection(spanText, start + text.length());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// 图库照片
		case PhotoUtils.CODE_GALLERY:
			// Gallery: the picked URI is resolved to a file path through MediaStore's DATA column.
			if (data != null && resultCode == RESULT_OK)
			{
				if (data.getData() != null)
				{
					if (!FileUtils.isSdcardExist())
					{
						Toast.makeText(getApplicationContext(), "SD卡不可用,请检查", Toast.LENGTH_SHORT).show();
					} else
					{
						Uri uri = data.getData();
						@SuppressWarnings("deprecation")
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
						if (cursor == null)
						{
							showShortToast("读取图片失败！");
						} else
						{
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							if (cursor.getCount() > 0 && cursor.moveToFirst())
							{
								String path = cursor.getString(column_index);// 图库路径
								Bitmap bitmap = PhotoUtils.getBitmapFromFile(path);
								// Large pictures go to the crop screen, whose result comes back
								// under the crop request code; the rest are sent directly if under
								// 2097152 bytes (2 MiB).
								boolean largePhoto = PhotoUtils.bitmapIsLarge(bitmap);
								if (largePhoto)
								{
									PhotoUtils.cropPhoto(this, this, path);
								} else
								{
									if (path != null)
									{
										File file = new File(path);
										if (file.length() < 2097152L)
										{
											uploadImage(path);
										} else
										{
											showShortToast("图片文件不得大于2m");
										}
									}
								}
							}
							// The cursor is closed whether or not a row was read.
							cursor.close();
						}
					}
				}
			}
			break;
		// 摄像头照片
		case PhotoUtils.CODE_CAMERA:
			// Camera: the photo at the remembered path is compressed against the screen width,
			// saved again, and then checked with the same large/crop and 2 MiB rules as gallery
			// pictures.
			if (resultCode == RESULT_OK)
			{
				if (mCameraImagePath != null)
				{
					// 压缩并保存图片
					mCameraImagePath = PhotoUtils.savePhotoToSDCard(PhotoUtils.CompressionPhoto(mScreenWidth, mCameraImagePath, 2));
					// 计算拍到的图片的大小
					Bitmap bitmap = PhotoUtils.getBitmapFromFile(mCameraImagePath);
					boolean largePhoto = PhotoUtils.bitmapIsLarge(bitmap);
					if (largePhoto)
					{
						PhotoUtils.cropPhoto(this, this, mCameraImagePath);
					} else
					{
						if (mCameraImagePath != null)
						{
							File file = new File(mCameraImagePath);
							if (file.length() < 2097152L)
							{
								uploadImage(mCameraImagePath);
							} else
							{
								showShortToast("图片文件不得大于2m");
							}
						}
					}
				}
			}
			// Cleared even on cancel, so a later result cannot reuse a stale path.
			mCameraImagePath = null;
			break;
		// 返回图片路径的结果
		case PhotoUtils.CODE_CROP:
		// Both request codes carry the finished image path in the "path" extra and share the 2 MiB
		// check before uploadImage.
		case 3:
			if (resultCode == RESULT_OK)
			{
				String path = data.getStringExtra("path");
				if (path != null)
				{
					File file = new File(path);
					if (file.length() < 2097152L)
					{
						uploadImage(path);
					} else
					{
						showShortToast("图片文件不得大于2m");
					}
				}
			}
			break;
		
		// Returning from the create-phrase screen reloads phrases, subject to loadPhrase's own
		// global-map check.
		case CODE_CREATE_PHRASE:
			loadPhrase();
			break;
		case MaterialActivity.CODE_MESSAGE:
			// The chosen article arrives as a parcelable under "KEY_ARTICLE"; nothing is sent when
			// no intent came back.
			if(data!=null){
				Article articles = data.getParcelableExtra("KEY_ARTICLE");
				sendArticleMessage(articles);
			}
			
			break;
			
		default:
			break;
		}
	}

	/**
	 * Title bar callbacks do nothing here; subclasses override the ones they need.
	 */
	@Override
	public void onLeftClick()
	{
	}

	@Override
	public void onRightClick()
	{

	}

	@Override
	public void onTitleClick()
	{

	}

	/**
	 * 键盘配置变化时更新列表的触摸监听
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// With no hardware keyboard the list collapses panels on touch; with a QWERTY keyboard
		// that listener is removed.
		if (newConfig.keyboard == Configuration.KEYBOARD_NOKEYS)
		{
			listView.setOnTouchListener(mOnTouchListener);
		} else if (newConfig.keyboard == Configuration.KEYBOARD_QWERTY)
		{
			listView.setOnTouchListener(null);
		}
	}

	/**
	 * 收起键盘
	 */
	public void onResume()
	{
		super.onResume();
		// Makes sure no soft keyboard is left showing when the screen comes back.
		hideKeyBoard();
	}

	/**
	 * 停止播放while返回或者跳转主页的情况
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the shared player singleton so audio does not keep playing after the screen leaves
		// the foreground.
		MPMediaPlayer.getInstance().stop();
	}

	/**
	 * 开始录音
	 */
	private void beginRecoder()
	{
		RecoderThread thread = new RecoderThread();
		thread.start();
	}

	/**
	 * Shows each phrase's pcontent in a reused row view, looked up through ViewHolder.get.
	 */
	private class PhraseAdapter extends BaseObjectAdapter<Phrase>
	{
		public PhraseAdapter(Context context, List<Phrase> dataList)
		{
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_phrase, parent, false);
			}
			TextView txt_phrase = ViewHolder.get(convertView, R.id.txt_phrase);
			txt_phrase.setText(dataList.get(position).getPcontent());
			return convertView;
		}
	}

	/**
	 * 线程类,用来录音时更新声音分贝和录制时间
	 */
	private class RecoderThread extends Thread
	{
		@Override
		public void run()
		{
			// One thread per take, running until RECODE_STATE leaves RECORD_ING.
			recodeTime = 0;
			while (RECODE_STATE == RECORD_ING)
			{
				// Once recodeTime reaches MAX_TIME, message 16 asks the handler to stop the take;
				// the loop ends when the handler moves the state off RECORD_ING.
				if (recodeTime >= MAX_TIME && MAX_TIME != 0)
					mHandler.sendEmptyMessage(16);
				else
				{
					try
					{
						// Ticks every 200 ms, so the 59000 ms limit is reached after 295 ticks.
						Thread.sleep(200);
						recodeTime += 200;
						// The state is checked again after the sleep, because the finger may have
						// been lifted during it and the recorder already stopped.
						if (RECODE_STATE == RECORD_ING)
						{
							voiceValue = recorder.getAmplitude();
							mHandler.sendEmptyMessage(17);
						}
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 自定义的一个handler子类
	 */
	@SuppressLint("HandlerLeak")
	protected Handler	mHandler	= new Handler()
									{
										@Override
										public void handleMessage(Message msg)
										{
											switch (msg.what)
											{
											// This auto-stop at the time limit uploads what was
											// recorded unless the finger has slid up to cancel,
											// as the finger-release path does.
											case 16:
												// Acts only if still recording, because a finger
												// release may already have stopped and sent this
												// take.
												if (RECODE_STATE == RECORD_ING)
												{
													RECODE_STATE = RECODE_ED;
													hideVoiceBar();
													recorder.stop();
													File file = new File(recorder.getPath());
													if (file.exists() && RECODE_CANCEL_STATE != RECODE_CANCEL)
													{
														if (file.length() < 5242880L)
														{
															beforeUploadVoice(file, recodeTime);
														} else
														{
															showShortToast("录音文件不得大于5m");
														}
													}

												}
												break;
											// Volume refresh from RecoderThread, run on the UI
											// thread so the image view can be touched.
											case 17:
												setDialogImage();
												break;
											default:
												break;
											}
										}
									};

	/**
	 * 设置图片
	 */
	private void setDialogImage()
	{
		// Maps amplitude to seven images; everything below 800 shows amp1. For example, 5000 falls
		// in 3200 to 7000 and shows amp3, and 30000 shows amp7.
		if (voiceValue < 200.0)
		{
			mImageVolume.setImageResource(R.drawable.amp1);
		} else if (voiceValue >= 200.0 && voiceValue < 800)
		{
			mImageVolume.setImageResource(R.drawable.amp1);
		} else if (voiceValue >= 800 && voiceValue < 3200)
		{
			mImageVolume.setImageResource(R.drawable.amp2);
		} else if (voiceValue >= 3200 && voiceValue < 7000)
		{
			mImageVolume.setImageResource(R.drawable.amp3);
		} else if (voiceValue >= 7000 && voiceValue < 14000)
		{
			mImageVolume.setImageResource(R.drawable.amp4);
		} else if (voiceValue >= 14000 && voiceValue < 20000)
		{
			mImageVolume.setImageResource(R.drawable.amp5);
		} else if (voiceValue >= 20000 && voiceValue < 28000)
		{
			mImageVolume.setImageResource(R.drawable.amp6);
		} else if (voiceValue >= 28000)
		{
			mImageVolume.setImageResource(R.drawable.amp7);
		}
	}

	/**
	 * 触发消息提示音和震动
	 */
	protected void notification()
	{
		// Plays the default notification sound and vibrates for 500 ms; any exception is printed
		// and swallowed, so a failure here never reaches the caller.
		try
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 录音过程太短提示
	 */
	private void showVoiceRecordTooShort()
	{
		// Shows the too-short hint and hides it again after 1000 ms.
		mLayoutRecordTooShort.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (mLayoutRecordTooShort != null)
				{
					mLayoutRecordTooShort.setVisibility(View.GONE);
				}
			}
		}, 1000);
	}

	private void beforeUploadVoice(File file, int recodeTime)
	{
		// Takes under 1000 ms only show the hint. Since recodeTime moves in 200 ms steps, a
		// release after 0.9 s counts 800 and is dropped, while one after 1.1 s counts 1000 and is
		// sent.
		if (recodeTime < 1000)
		{
			showVoiceRecordTooShort();
		} else
		{
			uploadVoice(file, recodeTime);// 发送录音文件
		}
	}

	/**
	 * Called at the end of onCreate, after every view and adapter exists.
	 */
	protected abstract void initData();

	/**
	 * Receives a local image path that has already passed the 2 MiB check.
	 */
	protected abstract void uploadImage(String imgPath);

	/**
	 * Called with the box text before the box is cleared; the send button is only visible while
	 * that text is not empty.
	 */
	protected abstract void sendTextMessage(String text);

	/**
	 * Receives a recording under 5 MiB whose counted duration is at least 1000 ms.
	 */
	protected abstract void uploadVoice(File file, int recodeTime);
	
	/**
	 * Receives the article read from the material screen's "KEY_ARTICLE" extra.
	 */
	protected abstract void sendArticleMessage(Article articles);
}
