/*
 * Runs the main screen: four fragment tabs inside a DragLayout side menu, which shows the
 * signed-in user's name, avatar, type, fan total and a settings list. onCreate reads the login
 * extras and binds the views, and then init requests notices, user detail and fan groups from the
 * server and builds the menu. Fragments reach back through the static instance and the two
 * listener interfaces. A broadcast receiver, registered in init and removed in onDestroy, forwards
 * chat, fan and logout events to them. The side menu starts with touch interception off, and it is
 * turned on once user detail arrives or a non-reading tab is chosen.
 */
package com.ng.mp.laoa.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bluemor.reddotface.view.DragLayout;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.db.UserDBHelper;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.model.AppVersion;
import com.ng.mp.laoa.model.ContactGroup;
import com.ng.mp.laoa.model.Notice;
import com.ng.mp.laoa.model.SettingModel;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.net.api.APIMore;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.ui.fans.ContactFragment;
import com.ng.mp.laoa.ui.message.MessageFragment;
import com.ng.mp.laoa.ui.more.MoreFragment;
import com.ng.mp.laoa.ui.news.NewsFragment;
import com.ng.mp.laoa.ui.setting.AboutMeActivity;
import com.ng.mp.laoa.ui.setting.ChangeAccountActivity;
import com.ng.mp.laoa.ui.setting.DescriptionActivity;
import com.ng.mp.laoa.ui.setting.FAQActivity;
import com.ng.mp.laoa.ui.setting.FeedbackActivity;
import com.ng.mp.laoa.ui.setting.NoticeSettingActivity;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.ng.mp.laoa.util.AppUtil;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.UpdateManager;
import com.ng.mp.laoa.widget.BadgeView;
import com.ng.mp.laoa.widget.FragmentTabHost;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
	private FragmentTabHost mTabHost =null;
	private View indicator =null;
	
	private CircleImageView mImgIcon;
	private TextView mTxtName;
	private TextView mTxtType;
	private ListView mListView;
	private TextView mTxtContactCount;
	
	private BadgeView mBadgeView;
	private LeftItemAdapter mAdapter;
	/**
	 * Static handle that getInstance returns to other screens; it is set in onCreate.
	 */
	private static MainActivity instance = null;
	
	private DragLayout dragLayout;
	private OnMessageReveicer messageReveicer = null;
	
	/**
	 * Intent extra keys that the caller of this activity fills with the login credentials; they
	 * are read in ininExtras and reused for the MessageFragment tab arguments.
	 */
	public static final String KEY_PASSPOET = "passport";
	public static final String KEY_PASSWORD = "password";
	
	private UpdateManager updateManager = null;
	
	private DBHelper dbHelper = null;
	private List<SettingModel> settingModels = new ArrayList<SettingModel>();
	
	private OnMessageFragmentListener onMessageFragmentListener;
	private OnContactFragmentListener onContactFragmentListener;
	
	private String passport;
	private String password;
	
	/**
	 * Double-tap state for the message tab: the tap count plus the times of the first and second
	 * taps in milliseconds, all reset by clear.
	 */
	private int count=0;
	private long firstClick=0;
	private long lastClick=0;
	
	private UserDBHelper userDBHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: extras must be read before init saves them to the database, and
		// findView must bind dragLayout and the text views before init calls setInterceptTouchable
		// and the callbacks fill those views.
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		setSwipeBackEnable(false);
		ininExtras();
		findView();
		init();
	}
	
	/**
	 * dbHelper is created before loginSeccess because the user-detail callback writes to it.
	 * userDBHelper exists only if a cookie_user_tag cookie is present, and the clear-cache item
	 * checks for that.
	 */
	protected void init() {
		dbHelper  = new DBHelper(this);
		String cookie_user_tag = APICommon.getCookieByName("cookie_user_tag");
		if(cookie_user_tag!=null){
			userDBHelper = new UserDBHelper(context,cookie_user_tag);
		}
		
		messageReveicer = new OnMessageReveicer();
		// Dragging stays off until the user detail has loaded.
		setInterceptTouchable(false);
		initFragment();
		loginSeccess();
		initDragLayout();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_reveiver_chat_message");
		intentFilter.addAction("action_reveiver_fans");
		intentFilter.addAction("action_logout");
		registerReceiver(messageReveicer, intentFilter);
	}
	
	/**
	 * Either extra is null when the launching intent did not set it, and that null is what later
	 * gets saved with the user.
	 */
	private void ininExtras() {
		this.passport = getIntent().getStringExtra(KEY_PASSPOET);
		this.password = getIntent().getStringExtra(KEY_PASSWORD);
		
		updateManager = new UpdateManager(context);
	}
	
	/**
	 * Starts three independent requests. The notice request sends a system_notice broadcast only
	 * when list_notice is non-empty, and a malformed body is only printed.
	 */
	private void loginSeccess(){
		APIMore.getNotice(new HttpJsonDataHandler(context) {
			
			@SuppressWarnings("unchecked")
			@Override
			public void recvData(JSONObject jo, Object backCode)
					throws JsonParseException, JsonMappingException, IOException {
				try {
					JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, Notice.class);
					List<Notice> listNotices= mapper.readValue(jo.getJSONArray("list_notice").toString(), javaType);
					if(listNotices.size()>0){
						Intent intent = new Intent();
						intent.setAction("system_notice");
						// The cast relies on Jackson building an ArrayList for a List target type,
						// which is its default.
						intent.putParcelableArrayListExtra("KEY_SYSTEM_NOTICE", (ArrayList<Notice>) listNotices);
						context.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		loadUserDetail();
		
		loadFansCount();
	}

	/**
	 * Asks for all fan groups and shows their summed counts; for example, groups holding 3 and 5
	 * fans display "8". Nothing changes when ret is not 0.
	 */
	private void loadFansCount(){
		APIUser.getFans(-1, 0,0, null, new HttpJsonDataHandler(context) {
			
			@SuppressWarnings("unchecked")
			@Override
			public void recvData(JSONObject jsonObject, Object back)
					throws JSONException, JsonParseException, JsonMappingException, IOException {
				int ret = BeJsonUtil.getRet(jsonObject);
				if(ret==0){
					String json = jsonObject.getJSONArray("listGroupModels").toString();
					JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, ContactGroup.class);
					List<ContactGroup> listContactGroup = mapper.readValue(json, javaType);
					
					int count=0;
					for (ContactGroup contactGroup : listContactGroup) {
						count+=contactGroup.getCount();
					}
					
					mTxtContactCount.setText(count+"");
					
				}
			}
		});
	}
	
	/**
	 * Runs only after the user detail has been stored in MPApplication, so getUserDetail is
	 * non-null here.
	 */
	private void initDragView(){
		UserDetail userDetail = MPApplication.getInstance().getUserDetail();
		mTxtName.setText(userDetail.getUname());
		ImageLoader.getInstance().displayImage(userDetail.getUheadUrl(), mImgIcon,Config.options2, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				
				// Puts the finished bitmap into the avatar view again, skipping the call when the
				// view or the bitmap is null.
				if(view!=null&&loadedImage!=null){
					CircleImageView image = (CircleImageView) view;
					image.setImageBitmap(loadedImage);
				}
			}
		});
		
	}
	
	private void loadUserDetail() {
		showLoadingDialog();

		APIUser.getUserDetail(new HttpJsonDataHandler(this) {

			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException, IOException, JSONException {
				// A received detail enables the side menu drag.
				setInterceptTouchable(true);
				UserDetail userDetail = mapper.readValue(jsonObject.getJSONObject("userDetail").toString(),UserDetail.class);
				MPApplication.getInstance().setUserDetail(userDetail);
				
				String cookie_user_tag = APICommon.getCookieByName("cookie_user_tag");
				String uniqueTag = null;
				// The local unique tag is the cookie when it is non-empty, otherwise the server's
				// uuniqueTag. For example, a missing cookie means the tag from the detail is
				// saved.
				if(cookie_user_tag==null||cookie_user_tag.length()==0){
					uniqueTag = userDetail.getUuniqueTag();
				}else{
					uniqueTag = cookie_user_tag;
				}
				dbHelper.saveUser(passport, passport, password,  userDetail.getUname(), userDetail.getUheadUrl(), uniqueTag);
				
				// Tells the message tab the detail is ready, if it has registered a listener by
				// now.
				if(onMessageFragmentListener!= null){
					onMessageFragmentListener.onLoadedUserDetail();
				}
				
				mTxtType.setText(userDetail.getUtype());
				initDragView();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content, Throwable error) {
				showShortToast("获取用户信息失败！");
				APICommon.logout(context);
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}

		});
	}
	
	
	/**
	 * Builds four tabs in this order: message, fans, discover, reading. Only the message tab gets
	 * arguments: the passport extra.
	 */
	private void initFragment() {
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		indicator = getIndicatorView("消息", R.drawable.tab1_select);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PASSPOET, getIntent().getStringExtra(KEY_PASSPOET));
		mTabHost.addTab(mTabHost.newTabSpec("MessageFragment")
				.setIndicator(indicator), MessageFragment.class, bundle);
		indicator = getIndicatorView("粉丝",R.drawable.tab2_select);
		mTabHost.addTab(mTabHost.newTabSpec("ContactFragment")
				.setIndicator(indicator), ContactFragment.class, null);
		indicator = getIndicatorView("发现",R.drawable.tab3_select);
		mTabHost.addTab(mTabHost.newTabSpec("MoreFragment")
				.setIndicator(indicator), MoreFragment.class, null);
		indicator = getIndicatorView("阅读",R.drawable.tab4_select);
		mTabHost.addTab(mTabHost.newTabSpec("NewsFragment")
				.setIndicator(indicator), NewsFragment.class, null);

		mTabHost.getTabWidget().setBackgroundResource(R.drawable.main_buttom);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The reading tab turns off drag interception, and every other tab turns it back
				// on.
				if(!tabId.equals("NewsFragment")){
					setInterceptTouchable(true);
				}else{
					setInterceptTouchable(false);
				}
			}
		});
		// The badge is attached to the tab widget and is shown or hidden by setBadgeButton.
		mBadgeView = new BadgeView(context, mTabHost.getTabWidget(), 0);
		mBadgeView.setTextSize(12.0F);
		mTabHost.setCurrentTab(0);
	}
	
	private View getIndicatorView(String name, int iconId) {
		View v = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		TextView textView = (TextView) v.findViewById(R.id.tabText);
		ImageView imageView = (ImageView) v.findViewById(R.id.img_head);
		imageView.setImageResource(iconId);
		textView.setText(name);
		// Only the message tab's indicator gets the double-tap handler, so tapping other tabs
		// never touches the tap state.
		if(name.equals("消息")){
			v.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						// A tap more than 500 ms after the first one starts a new sequence.
						// Example: taps at 1000 and 1300 ms give count 2 and a 300 ms gap, which
						// counts as a double tap. A second tap at 1700 ms resets the state and
						// becomes a new first tap.
						if(firstClick!=0&&System.currentTimeMillis()-firstClick>500){
	                        count=0;
	                    }
	                    count++;
	                    if(count==1){
	                        firstClick=System.currentTimeMillis();
	                    }else if(count==2){
	                        lastClick=System.currentTimeMillis();
	                        //判断两次点击的时间间隔（双击事件,此处是500毫秒）
	                        if(lastClick - firstClick< 500)
	                        {
	                        	// The confirmation dialog appears only while the badge is visible,
	                        	// that is, while setBadgeButton last got a non-zero number.
	                        	if(mBadgeView.getVisibility()==View.VISIBLE){
	                        		BaseDialog.getDialog(context,
									"全部标记为已读",
									"是否全部标记为已读",
									"确定",
									new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											if(onMessageFragmentListener!=null){
												onMessageFragmentListener.makeMessageRead();
											}
										}
									},
									"取消",
									new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
	                        	}
	                        }
	                        // State is cleared after every second tap, whether or not it counted
	                        // as a double tap, so a third quick tap starts over.
	                        clear();
	                    }
					}
					// Returning false lets the tab widget handle the same touch, so the tab still
					// switches normally.
					return false;
				}
			});
		}
		return v;
	}
	
	private void clear(){
		count=0;
		firstClick=0;
		lastClick=0;
	}
	
	@Override
	protected void findView() {
		dragLayout = (DragLayout) findViewById(R.id.dl);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mListView = (ListView) findViewById(R.id.list_content);
		mTxtName = (TextView) findViewById(R.id.txt_name);
		mImgIcon = (CircleImageView) findViewById(R.id.img_head);
		mTxtContactCount = (TextView) findViewById(R.id.txt_fans_count);
		mTxtType = (TextView) findViewById(R.id.txt_type);
	}
	
	/**
	 * The menu list must be filled by buildSettingModel before the adapter is built over
	 * settingModels. The list only ever grows, so a second call would add duplicate rows.
	 */
	private void initDragLayout(){
		dragLayout = (DragLayout) findViewById(R.id.dl);
		
		buildSettingModel();
		
		mImgIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ChangeAccountActivity.class);
				startActivity(intent);
				
			}
		});
		
		mAdapter = new LeftItemAdapter(context, settingModels);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				SettingModel settingModel = mAdapter.getItem(position);
				
				// Items with an intent just open it. Items without one are told apart by their
				// exact display names, which must match the strings used in buildSettingModel.
				if(settingModel.getIntent()!=null){
					startActivity(settingModel.getIntent());
				}else{
					String item = settingModel.getName();
					if(item.equals("检查更新")){
						HttpJsonDataHandler httpJsonDataHandler = new HttpJsonDataHandler(context){
							@Override
							public void recvData(JSONObject jsonObject,
									Object backCode) throws JsonParseException,
									JsonMappingException, IOException {
								try {
									AppVersion version = mapper.readValue(jsonObject.getJSONObject("app_version").toString(), AppVersion.class);
									String server = version.getVid();
									
									// An update is offered only when compareVersion returns a
									// negative value for the installed version against the
									// server's vid; equal or newer versions get the already-latest
									// toast.
									if(AppUtil.compareVersion(AppUtil.getVersion(context), server)<0){
										updateManager.update(version);
									}else{
										showShortToast("已经是最新版本！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
							}
						};
				     	APICommon.getAppVersion(httpJsonDataHandler);
					}else if(item.equals("清除缓存")){
						// Clears both image loader caches, the files in the app storage directory,
						// and the per-user database when it was created in init.
						ImageLoader.getInstance().clearDiskCache();
						ImageLoader.getInstance().clearMemoryCache();
						FileUtils.getInstance(context).clearFile(FileUtils.getInstance(context).getStorageDirectory());
						if(userDBHelper!=null){
							userDBHelper.clear();
						}
						showShortToast("清除缓存成功");
					}
				}
				
			}
		});

		dragLayout.setDragListener(new DragLayout.DragListener() {
			
			@Override
			public void onOpen() {
			}
			
			@Override
			public void onDrag(float percent) {
			}
			
			@Override
			public void onClose() {
			}
		});
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a main screen made since (another account) stays reachable
		if (instance == this) {
			instance = null;
		}
		unregisterReceiver(messageReveicer);
	}
	
	/**
	 * Returns null before any onCreate and after this instance is destroyed, unless a newer main
	 * screen has replaced it.
	 */
	public static MainActivity getInstance(){
		return instance;
	}
	
	/**
	 * 0 hides the badge, 1 to 99 show the number, and anything above 99 shows "99+"; for example,
	 * 150 shows "99+". mBadgeView must already exist, so this works only after initFragment.
	 */
	public void setBadgeButton(int number){
		if (number == 0) {
			this.mBadgeView.hide();
		} else {
			String tag;
			if (number > 99) {
				tag = "99+";
			} else {
				tag = number+"";
			}
			this.mBadgeView.setText(tag);
			this.mBadgeView.show();
		}
	}
	
	private class OnMessageReveicer extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Logout finishes this screen. Chat and fan events are passed on only if the matching
			// listener is set, and are dropped otherwise.
			if(action.equals("action_logout")){
				finish();
			}else	if(action.equals("action_reveiver_chat_message")){
				if(onMessageFragmentListener!=null){
					onMessageFragmentListener.onReceiverMessage();
				}
			}else if(action.equals("action_reveiver_fans")){
				if(onContactFragmentListener!=null){
					onContactFragmentListener.onContactReceiver();
				}
			}
		}
	}
	
	/**
	 * dragLayout must already be bound by findView.
	 */
	public void setInterceptTouchable(boolean touchable){
		dragLayout.setInterceptTouchable(touchable);
	}
	
	/**
	 * Seven menu rows in display order; "检查更新" and "清除缓存" have no intent and are handled by name
	 * in the click listener.
	 */
	private void buildSettingModel(){
		Intent intent= new Intent(context, DescriptionActivity.class);
		SettingModel model= new SettingModel("我的资料", R.drawable.icon_left1, intent);
		settingModels.add(model);
		
		Intent intent2= new Intent(context, NoticeSettingActivity.class);
		model= new SettingModel("通知设置", R.drawable.icon_left2, intent2);
		settingModels.add(model);
		
		Intent intent3= new Intent(context, FAQActivity.class);
		model= new SettingModel("常见问题", R.drawable.icon_left3, intent3);
		settingModels.add(model);
		
		model= new SettingModel("检查更新", R.drawable.icon_left4, null);
		settingModels.add(model);
		
		Intent intent5= new Intent(context, AboutMeActivity.class);
		model= new SettingModel("关于我们", R.drawable.icon_left5, intent5);
		settingModels.add(model);
		
		Intent intent6= new Intent(context, FeedbackActivity.class);
		model= new SettingModel("意见反馈", R.drawable.icon_left6, intent6);
		settingModels.add(model);
		
		model= new SettingModel("清除缓存", R.drawable.icon_left7, null);
		settingModels.add(model);
	}

	@Override
	public void onBackPressed() {
		// Back closes the side menu first. When the menu is already closed, the task is moved to
		// the background instead of this activity being finished.
		if (dragLayout.getStatus() == DragLayout.Status.Open) {
			dragLayout.close();
		} else {
			moveTaskToBack(true);
		}
	}
	
	public void openDrag(){
		dragLayout.open();
	}
	
	public void closeDrag(){
		dragLayout.close();
	}
	
	public DragLayout.Status getDragStatus(){
		return dragLayout.getStatus();
	}
	
	/**
	 * Callbacks from this activity to the message tab: new chat broadcasts, the loaded user
	 * detail, and the confirmed mark-all-read double tap.
	 */
	public interface OnMessageFragmentListener{
		public void  onReceiverMessage();
		public void onLoadedUserDetail();
		public void makeMessageRead();
	}
	
	public interface OnContactFragmentListener{
		public void onContactReceiver();
	}
	
	
	/**
	 * Only one listener of each kind is kept, so each call replaces the previous one, and passing
	 * null silences those events.
	 */
	public void setOnMessageFragmentListener(OnMessageFragmentListener onMessageFragmentListener) {
		this.onMessageFragmentListener = onMessageFragmentListener;
	}
	
	public void setOnContactFragmentListener(OnContactFragmentListener onContactFragmentListener) {
		this.onContactFragmentListener = onContactFragmentListener;
	}
}
