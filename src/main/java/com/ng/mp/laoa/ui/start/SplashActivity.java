/*
 * Shows the splash screen and decides where the app goes next. While an animation plays, it asks
 * for ad data and saves it to shared preferences for the next launch, and it shows the splash
 * image saved last time. When the animation ends it asks for the app version: a newer server
 * version goes to UpdateManager, and anything else goes to checkLogin. checkLogin can also be
 * reached from onCancel and from a later onResume. Its isFinishing guard makes sure only the first
 * caller leaves the splash.
 */
package com.ng.mp.laoa.ui.start;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.AppVersion;
import com.ng.mp.laoa.model.MpAd;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AppUtil;
import com.ng.mp.laoa.util.UpdateManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面获取版本更新
 *
 */
public class SplashActivity extends BaseActivity implements
		UpdateManager.OnCancelListener {

	/**
	 * Delay in milliseconds before routing after the user cancels the update dialog.
	 */
	private static final int DELAYMILLIS = 500;
	private SharedPreferences sp = null;
	private UpdateManager updateManager = null;
	private ImageView imageView = null;
	/**
	 * Stays true until the first onPause, so the first onResume does not route; every later resume
	 * routes at once.
	 */
	private boolean isFrist = true;
	/**
	 * Holds the value saved by an earlier ad request, not by the one started in this onCreate.
	 */
	private String imageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		imageView = (ImageView) findViewById(R.id.image_splash);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(animation);
		sp = getSharedPreferences(Config.NAME_SHAREDPREFERENCES, MODE_PRIVATE);
		setSwipeBackEnable(false);
		updateManager = new UpdateManager(context);
		updateManager.setOnCancelListener(this);// 更新取消监听器
		// Any parse error or request failure falls back to checkLogin, so a bad version response
		// never leaves the user stuck on the splash.
		final HttpJsonDataHandler handler = new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) {
				try {
					AppVersion appVersion = mapper.readValue(
							jsonObject.getJSONObject("app_version").toString(),
							AppVersion.class);
					String version = appVersion.getVid();
					// Only a negative comparison, installed version against the server vid, starts
					// an update; equal or higher versions go straight on.
					if (AppUtil.compareVersion(AppUtil.getVersion(context), version) < 0) {
						// Routing now waits on UpdateManager; if the user cancels, onCancel
						// resumes it.
						updateManager.update(appVersion); // 直接进行更新
					} else {
						checkLogin();
					}
				} catch (Exception e) {
					checkLogin();
				}
			}

			@Override
			public void onFailure(String content, Throwable error) {
				checkLogin();
			}
		};

		// The version request starts only when the animation ends, so the splash stays up for at
		// least the animation's length.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				APICommon.getAppVersion(handler);
			}
		});

		// This request runs alongside the animation, and its result is only written to
		// preferences. A new ad image is therefore first shown on the next launch.
		APICommon.getMpAd(new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException,
					IOException {
				try {
					MpAd mpAd = mapper.readValue(
							jsonObject.getJSONObject("mp_ad").toString(),
							MpAd.class);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(Config.KEY_AD_PULL_IMAGE_URL, mpAd.getAdPullImageUrl());
					editor.putString(Config.KEY_AD_SPLASH_IMAGE_URL,
							mpAd.getAdSplashImageUrl());
					editor.putLong(Config.KEY_AD_LAST_UPDATE_TIME,
							mpAd.getAdLastUpdateTime());
					editor.putString(Config.KEY_AD_SPLASH_LINK_URL,
							mpAd.getAdSplashLinkUrl());
					editor.commit();
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		});

		// An empty default means no ad has been saved yet; loading is skipped and the image view
		// stays as it is.
		imageUrl = sp.getString(Config.KEY_AD_SPLASH_IMAGE_URL, "");
		if(imageUrl.length() != 0){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true).build();
			ImageLoader.getInstance().displayImage(imageUrl, imageView,options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

			});
		}
		// Tapping opens the saved ad link in WebActivity. When the user returns, onResume routes
		// on because isFrist is now false.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String linkUlr = sp.getString(Config.KEY_AD_SPLASH_LINK_URL, "");
				if(linkUlr.length() != 0){
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("key_url", linkUlr);
					startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * Routes on cookie_user_tag: with no cookie the user goes to LoginActivity, otherwise to
	 * WelcomeActivity. The splash finishes in both cases so it is not left in the back stack.
	 */
	private void checkLogin() {
		// Already routed (e.g. from onResume): the version check must not open a second screen.
		if (isFinishing()) {
			return;
		}
		if (APICommon.getCookieByName("cookie_user_tag") == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void findView() {

	}

	@Override
	public void onCancel() {
		// Waits DELAYMILLIS, 500 ms, after the cancel before routing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkLogin();
			}
		}, DELAYMILLIS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The JPush resume and pause calls are kept paired with the activity lifecycle.
		JPushInterface.onResume(this);
		// After the user comes back from a screen opened on top, such as the ad link, routing
		// happens right away instead of waiting for the version check.
		if (!isFrist)
			checkLogin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		isFrist = false;
	}

}
