/*
 * Signs the last logged-in user in again automatically, using the saved passport and password,
 * while a head-image animation and then a text animation play. The user moves on to MainActivity
 * only when both the login has succeeded and the animations have ended. Each path sets its own
 * flag and calls loginEnd, and whichever finishes second does the navigation. A 5-second timer
 * ensures the screen always leaves: it treats the animation as done if the login has succeeded,
 * and otherwise sends the user to LoginActivity. Login error codes lead to the QR code, SMS or
 * login screens, and with no saved user the screen goes straight to login.
 */
package com.ng.mp.laoa.ui.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.UserInfo;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	private CircleImageView mCircleImageView;
	private ImageView mTextWelcome;
	private UserInfo userInfo;
	private DBHelper helper = null;

	/**
	 * isAnimEnd and isLoginEnd are both read by loginEnd; navigation needs both to be true.
	 */
	private boolean isAnimEnd = false;
	private boolean isLoginEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcode);
		setSwipeBackEnable(false);
		findView();
		helper = new DBHelper(context);
		// Null when no user is stored, which leads straight to LoginActivity below.
		userInfo = helper.getLastLoginUserInfo();
		if (userInfo != null) {
			// Fallback after 5000 ms. It is needed because the animation chain starts only when
			// the head image loads, and the login reply may be slow or never arrive.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Welcome has already routed somewhere and finished.
					if (isFinishing()) {
						return;
					}
					// The login has succeeded but the animation has not finished, so isAnimEnd is
					// forced to true and loginEnd can go on. If the login has not succeeded yet,
					// the user is sent to LoginActivity instead.
					if (isLoginEnd) {
						isAnimEnd = true;
						loginEnd(userInfo.getPassport(), userInfo.getPassword());
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				}
			}, 5000);

			// Both views stay hidden until the head image loads; each one is made visible just
			// before its own animation.
			mTextWelcome.setVisibility(View.GONE);
			mCircleImageView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(userInfo.getHead_url(),
					mCircleImageView, Config.options2,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// If the load yields no bitmap, neither animation runs and isAnimEnd
							// is never set here, so only the 5-second timer can move the user on.
							if (view != null && loadedImage != null) {
								ImageView imageView = (ImageView) view;
								imageView.setImageBitmap(loadedImage);

								Animation animation = AnimationUtils
										.loadAnimation(WelcomeActivity.this,
												R.anim.anim_welcome_head);
								mCircleImageView.setVisibility(View.VISIBLE);
								view.startAnimation(animation);
								animation
										.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {

											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												// The text animation starts only after the head
												// animation ends, so the two play one after the
												// other.
												Animation textAnimation = AnimationUtils
														.loadAnimation(
																WelcomeActivity.this,
																R.anim.anim_welcome_txt);
												mTextWelcome
														.setVisibility(View.VISIBLE);

												mTextWelcome
														.startAnimation(textAnimation);
												textAnimation
														.setAnimationListener(new Animation.AnimationListener() {
															@Override
															public void onAnimationStart(
																	Animation animation) {

															}

															@Override
															public void onAnimationRepeat(
																	Animation animation) {

															}

															@Override
															public void onAnimationEnd(
																	Animation animation) {
																// End of the animation chain; this goes through to
																// MainActivity only if the login has already
																// succeeded.
																isAnimEnd = true;
																loginEnd(
																		userInfo.getPassport(),
																		userInfo.getPassword());
															}
														});
											}
										});
							}
						}
					});
			// The login starts at once and runs alongside the image load and the animations.
			login(userInfo.getPassport(), userInfo.getPassword());
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void findView() {
		mCircleImageView = (CircleImageView) findViewById(R.id.img_head);
		mTextWelcome = (ImageView) findViewById(R.id.txt_welcome);
	}

	/**
	 * Acts on the ret code in the reply. Code 0 marks the login as done; -1036 opens
	 * QrcodeActivity with the bindalias from the reply; -1000 opens SmsActivity with the phone
	 * from the reply; -1002 or -1006 return to LoginActivity with the credentials and type -1000;
	 * any other code, or a request failure, opens a plain LoginActivity.
	 */
	private void login(final String passport, final String password) {
		APICommon.login(passport, password, "",
				new HttpJsonDataHandler(context) {

					@Override
					public void recvData(JSONObject jsonObject,
							Object backCode) throws JSONException {
						int ret = BeJsonUtil.getRet(jsonObject);
						if (ret == 0) {
							isLoginEnd = true;
							// Goes through to MainActivity only if the animation chain or the
							// timer has already set isAnimEnd.
							loginEnd(passport, password);

						} else if (ret == -1036) {
							Toast.makeText(getContext(), jsonObject.getString("msg"),
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setClass(context, QrcodeActivity.class);
							intent.putExtra("passport", passport);
							intent.putExtra("password", password);
							intent.putExtra("Welcome", "Welcome");
							intent.putExtra("alias",
									jsonObject.getString("bindalias"));
							context.startActivity(intent);
							finish();
						} else if (ret == -1000) {
							Toast.makeText(getContext(), jsonObject.getString("msg"),
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setClass(context, SmsActivity.class);
							intent.putExtra("phone_num", jsonObject.getString("phone"));
							intent.putExtra("passport", passport);
							intent.putExtra("password", password);
							intent.putExtra("Welcome", "Welcome");
							context.startActivity(intent);
							finish();
						}else if(ret == -1002 || ret == -1006){
							
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							intent.putExtra("passport", passport);
							intent.putExtra("password", password);
							intent.putExtra("type", -1000);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							WelcomeActivity.this.startActivity(intent);
							finish();
						}else {
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							WelcomeActivity.this.startActivity(intent);
							finish();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(String content, Throwable error) {
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						WelcomeActivity.this.startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * Can be called from the login reply, the end of the text animation and the timer, but it only
	 * acts once both flags are true. It passes the credentials on to MainActivity and finishes
	 * this screen.
	 */
	private void loginEnd(String passport, String password) {
		if (isAnimEnd && isLoginEnd) {
			APICommon.setJPushInfo(context, false);
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			intent.putExtra("passport", passport);
			intent.putExtra("password", password);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

}
