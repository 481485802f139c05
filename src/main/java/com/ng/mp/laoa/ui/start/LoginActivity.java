/*
 * Main sign-in screen. On create it prefills the fields either from the launching Intent, when its
 * type extra is -1000 (which also loads a captcha), or from the last user stored by DBHelper. A
 * selection screen opened with request code 1004 can then replace those values. The login button
 * trims the fields, calls APICommon.login and routes by ret like the other start screens, but on
 * success it opens MainActivity at once. A ResizeLayout listener, attached after 2 s, posts resize
 * messages to InputHandler, which moves the logo's top margin between 80 dp and -25 dp as the
 * layout shrinks or grows.
 */
package com.ng.mp.laoa.ui.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.model.UserInfo;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.setting.FAQActivity;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.MTAEventImpl;
import com.ng.mp.laoa.util.Utils;
import com.ng.mp.laoa.widget.ResizeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Created in init and queried again in onActivityResult to reload the stored user.
	 */
	private DBHelper dbHelper = null;

	protected EditText mEditPassport;
	protected EditText mEditPassword;
	protected EditText mEditImageCode;
	protected ImageView mImageCode;
	protected Button mBtnLogin;
	protected RelativeLayout mLayoutImageCode;
	protected TextView mTxtProblem;
	protected TextView mTxtAnnouncement;
	protected TextView mTxtRegister;
	protected ImageView mImageArrow;

	/**
	 * Credentials last used to prefill the fields. Each prefill source replaces it.
	 */
	private UserInfo info;

	/**
	 * MSG_RESIZE is the only message InputHandler acts on. BIGGER or SMALLER travels in arg1.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static LoginActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_login);

		setSwipeBackEnable(false);

		final ResizeLayout layout = (ResizeLayout) findViewById(R.id.root_layout);
		// The listener is attached only 2 s after creation. Size changes before then post no
		// message, and the logo keeps its layout margin.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// Example: oldh 1800 and h 1000 gives SMALLER. Any equal or greater height
						// gives BIGGER.
						int change = BIGGER;
						if (h < oldh) {
							change = SMALLER;
						} else {
							change = BIGGER;
						}

						// Sent through mHandler, the InputHandler field, whose handleMessage
						// applies the margin change.
						Message msg = new Message();
						msg.what = MSG_RESIZE;
						msg.arg1 = change;
						mHandler.sendMessage(msg);
					}
				});
			}
		}, 2000);

		findView();
		init();
	}

	@Override
	protected void findView() {
		mEditPassport = (EditText) findViewById(R.id.et_passport);
		mEditPassword = (EditText) findViewById(R.id.et_password);
		mEditImageCode = (EditText) findViewById(R.id.et_image_code);
		mImageCode = (ImageView) findViewById(R.id.img_imageCode);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTxtProblem = (TextView) findViewById(R.id.btn_problem);
		mTxtRegister = (TextView) findViewById(R.id.btn_register);
		mTxtAnnouncement = (TextView) findViewById(R.id.btn_announcement);
		mLayoutImageCode = (RelativeLayout) findViewById(R.id.layout_image_code);
		mImageArrow = (ImageView) findViewById(R.id.img_arrow);
		// mImageLogo must be found here, because init reads its layout params next.
		mImageLogo = (ImageView) findViewById(R.id.img_logo);
	}

	private void init() {
		// InputHandler later edits this same params object in place.
		logoLayoutParams = (LinearLayout.LayoutParams) mImageLogo.getLayoutParams();
		mBtnLogin.setOnClickListener(mClickListener);
		mTxtAnnouncement.setOnClickListener(mClickListener);
		mTxtProblem.setOnClickListener(mClickListener);
		mTxtRegister.setOnClickListener(mClickListener);
		mImageArrow.setOnClickListener(mClickListener);
		mImageCode.setOnClickListener(mClickListener);
		dbHelper = new DBHelper(this);
		// Null when no user is stored. The fields then stay empty unless the launch Intent
		// supplies values.
		info = dbHelper.getLastLoginUserInfo();

		mEditPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Intent intent = getIntent();
		// A type extra of -1000 takes priority over the stored user. Its values are used only when
		// both passport and password are non-null, and a captcha is then fetched immediately.
		if (intent.getIntExtra("type", 0) == -1000) {
			final String passport = intent.getStringExtra("passport");
			final String password = intent.getStringExtra("password");
			if (passport != null && password != null) {
				mEditPassport.setText(passport);
				// Puts the cursor after the passport text.
				mEditPassport.setSelection(passport.length());
				mEditPassword.setText(password);
				info = new UserInfo();
				info.setLapassport(passport);
				info.setPassword(password);
				getImgCode();
			}
		} else if (info != null) {
			mEditPassport.setText(info.getLapassport());
			// Requires the stored user's passport to be non-null, since length() is called on it.
			mEditPassport.setSelection(info.getLapassport().length());
			mEditPassword.setText(info.getPassword());
		}
	}

	/**
	 * One listener serves every clickable view and dispatches by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_imageCode:
				getImgCode();
				break;
			case R.id.btn_login:
				final String passport = mEditPassport.getText().toString()
						.trim();
				final String password = mEditPassword.getText().toString()
						.trim();
				String imageCode = mEditImageCode.getText().toString().trim();
				login(passport, password, imageCode);
				// Recorded as soon as the request is started, regardless of the reply that
				// follows.
				MTAEventImpl.login(context, passport);
				break;
			case R.id.img_arrow:
				Intent intent = new Intent(context, SelectAccountActivity.class);
				// The selection comes back through onActivityResult under request code 1004.
				startActivityForResult(intent, 1004);
				break;
			case R.id.btn_register:
				MTAEventImpl.postRegEvent(context);
				intent = new Intent();
				intent.setClass(context, WebActivity.class);
				intent.putExtra("key_url",
						"https://register.example/userpage/postReg");
				startActivity(intent);
				break;
			case R.id.btn_problem:
				intent = new Intent(context, FAQActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_announcement:
				intent = new Intent(context, NoticeActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void getImgCode() {
		// The row is shown before the image request, even if that request fails.
		mLayoutImageCode.setVisibility(View.VISIBLE);
		APIStream.getImageCode(mEditPassport.getText().toString().trim(),
				new HttpBinaryDataHandler(this) {
					@Override
					public void recvData(byte[] data, Object backCode) {
						Bitmap bitmap = Utils.Bytes2Bimap(data);
						mImageCode.setImageBitmap(null);
						mImageCode.setImageBitmap(bitmap);
					}
				});
	}

	private void login(final String passport, final String password,
			String imageCode) {
		// Closed again only in onFinish.
		showLoadingDialog("登录中...");
		APICommon.login(passport, password, imageCode,
				new HttpJsonDataHandler(context) {
					@Override
					public void recvData(JSONObject jsonObject, Object backCode) {
						try {
							int ret = BeJsonUtil.getRet(jsonObject);
							if (ret == 0) {// 登录成功

								// Unlike the other start screens, success here makes no logout
								// call and uses no delay before MainActivity.
								APICommon.setJPushInfo(context, false);

								Intent intent = new Intent();
								intent.setClass(context, MainActivity.class);
								intent.putExtra("passport", passport);
								intent.putExtra("password", password);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								finish();

							} else if (ret == -1002 || ret == -1006) {
								// Both -1002 and -1006 fetch a new captcha for the passport in the
								// field.
								getImgCode();
							} else if (ret == -1036) {
								/* 提示用户 */
								Toast.makeText(getContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(context, QrcodeActivity.class);
								intent.putExtra("passport", passport);
								intent.putExtra("password", password);
								intent.putExtra("alias",
										jsonObject.getString("bindalias"));
								context.startActivity(intent);
							} else if (ret == -1000) {// 需要验证码登录
								Toast.makeText(getContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(context, SmsActivity.class);
								intent.putExtra("phone_num",
										jsonObject.getString("phone"));
								intent.putExtra("passport", passport);
								intent.putExtra("password", password);
								context.startActivity(intent);
							} else if (ret == -3001) {// 需要绑定账号
								Toast.makeText(getContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(context, BindAccountActivity.class);
								intent.putExtra("passport", passport);
								intent.putExtra("password", password);
								context.startActivity(intent);
							} else { // 其他非法错误
								/* 提示用户 */
								Toast.makeText(getContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A missing "msg", "bindalias" or "phone" key ends the branch here,
							// skipping any navigation after it.
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(String content, Throwable error) {
						// Transport failure: a fixed toast, and no ret code is read.
						showShortToast("登录失败，请检查网络");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1004:
			// A returned Intent fills the fields only when both extras are non-null. A non-null
			// Intent lacking them leaves the fields unchanged.
			if (data != null) {
				String passport = data.getStringExtra("passport");
				String password = data.getStringExtra("password");
				if (passport != null && password != null) {
					mEditPassport.setText(passport);
					mEditPassport.setSelection(passport.length());
					mEditPassword.setText(password);
					info = new UserInfo();
					info.setLapassport(passport);
					info.setPassword(password);
				}
			} else {
				// With no returned Intent, the stored user is reloaded, or both fields are cleared
				// when none exists.
				info = dbHelper.getLastLoginUserInfo();
				if (info != null) {
					mEditPassport.setText(info.getLapassport());
					mEditPassword.setText(info.getPassword());
				} else {
					mEditPassport.setText("");
					mEditPassword.setText("");
				}
			}
			break;
		// Matches when requestCode equals the RESULT_OK constant, and reloads the stored user the
		// same way.
		case RESULT_OK:
			info = dbHelper.getLastLoginUserInfo();
			if (info != null) {
				mEditPassport.setText(info.getLapassport());
				mEditPassword.setText(info.getPassword());
			} else {
				mEditPassport.setText("");
				mEditPassword.setText("");
			}
			break;
		}

	}

	/**
	 * Created by the field initialiser with the no-argument Handler constructor, so it runs on the
	 * thread that constructs the activity.
	 */
	@SuppressLint("HandlerLeak")
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					// BIGGER restores an 80 dp top margin on the logo.
					logoLayoutParams.topMargin = Utils.dip2px(context, 80f);
					mImageLogo.setLayoutParams(logoLayoutParams);
				} else {
					// lp is the same object as logoLayoutParams, so the -25 dp margin stays in the
					// shared params until a BIGGER message resets it.
					LinearLayout.LayoutParams lp = logoLayoutParams;
					lp.topMargin = Utils.dip2px(context, -25f);
					mImageLogo.setLayoutParams(lp);
				}
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Declared after the listener code but initialised with the instance, so it exists before
	 * onCreate posts to it.
	 */
	private InputHandler mHandler = new InputHandler();
	private ImageView mImageLogo;
	private LinearLayout.LayoutParams logoLayoutParams;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Returns the live activity only between onCreate and onDestroy, otherwise null.
	 */
	public static LoginActivity getInstance() {
		return instance;
	}
}
