/*
 * Same screen shape as AddAccountActivity, but it submits through APICommon.bind and hashes the
 * password before sending: trim, cut to 16 characters, then Utils.md5. Follow-up screens are
 * started by retargeting the Intent that launched this activity. Whatever extras that Intent
 * carried therefore travel on unchanged, with alias or phone_num added. On ret 0 it calls logout
 * and setJPushInfo and moves to MainActivity after 800 ms.
 */
package com.ng.mp.laoa.ui.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEditPassport;
	private EditText mEditPassword;
	private EditText mEditImageCode;
	private TextView mTextNext;
	private LinearLayout mLayoutImageCode;
	private BootstrapButton mBtnLogin;
	private ImageView mImageImageCode;
	/**
	 * Main-thread handler used only to delay the move to MainActivity.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_account);
		findView();
		mTextNext.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	@Override
	protected void findView() {
		mEditPassport = (EditText) findViewById(R.id.et_passport);
		mEditPassword = (EditText) findViewById(R.id.et_password);
		mEditImageCode = (EditText) findViewById(R.id.et_image_code);
		mTextNext = (TextView) findViewById(R.id.btn_next);
		mLayoutImageCode = (LinearLayout) findViewById(R.id.layout_image_code);
		mBtnLogin = (BootstrapButton) findViewById(R.id.btn_login);
		mImageImageCode = (ImageView) findViewById(R.id.img_imageCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			getImgCode();
			break;
		case R.id.btn_login:
			final String passport = mEditPassport.getText().toString().trim();
			String password = mEditPassword.getText().toString().trim();
			String imageCode = mEditImageCode.getText().toString().trim();

			// Example: a 20-character password keeps only its first 16 characters before hashing.
			// A password of 16 or fewer characters is hashed whole.
			if (password.length() > 16) {
				password = password.substring(0, 16);
			}
			// The hashed value, not the typed text, is what login and then APICommon.bind receive.
			password = Utils.md5(password);
			login(passport, password, imageCode);
			
			break;
		default:
			break;
		}
	}

	private void getImgCode() {
		// The row becomes visible before the request, whatever its outcome.
		mLayoutImageCode.setVisibility(View.VISIBLE);
		APIStream.getImageCode(mEditPassport.getText().toString().trim(),
				new HttpBinaryDataHandler(this) {
					@Override
					public void recvData(byte[] data, Object backCode) {
						Bitmap bitmap = Utils.Bytes2Bimap(data);
						// The old captcha is cleared before the new bitmap replaces it.
						mImageImageCode.setImageBitmap(null);
						mImageImageCode.setImageBitmap(bitmap);
					}
				});
	}

	private void login(final String passport, final String password,
			String imageCode) {
		showLoadingDialog("登录中...");
		APICommon.bind(passport, password, imageCode,
				new HttpJsonDataHandler(context) {
					@Override
					public void recvData(JSONObject jsonObject, Object backCode) {
						try {
							// There is no -3001 branch here, so that code falls into the final
							// else and only its msg is shown.
							int ret = BeJsonUtil.getRet(jsonObject);
							if (ret == 0) {// 登录成功
								
								APICommon.logout(context, true);
								APICommon.setJPushInfo(context, false);
								
								// getIntent returns this activity's own launch Intent.
								// MainActivity therefore gets the caller's original extras, not
								// the passport and hashed password used for this request.
								final Intent intent = getIntent();
								intent.setClass(context,
										MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// After 800 ms MainActivity starts and this screen finishes,
								// leaving the back stack.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										startActivity(intent);
										finish();
									}
								}, 800);
							} else if (ret == -1002) {
								// The passport currently in the field is used to fetch a fresh
								// captcha.
								getImgCode();
							} else if (ret == -1036) {
								/* 提示用户 */
								Toast.makeText(getContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
								// The same launch Intent object is mutated in place, so a later
								// reply that reuses it still carries any alias added here.
								Intent intent = getIntent();
								intent.setClass(context, QrcodeActivity.class);
								intent.putExtra("alias", jsonObject.getString("bindalias"));
								context.startActivity(intent);
							} else if (ret == -1000) {// 需要验证码登录
								Toast.makeText(getContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
								Intent intent = getIntent();
								intent.setClass(context, SmsActivity.class);
								// A missing "phone" key throws, and SmsActivity is then not
								// started.
								intent.putExtra("phone_num", jsonObject.getString("phone"));
								context.startActivity(intent);
							} else { //其他非法错误
								/* 提示用户 */
								Toast.makeText(getContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// JSON key errors end here after the toast, with no further feedback.
							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The loading dialog from login is closed only here.
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(String content, Throwable error) {
						// Transport failure: a fixed toast, and no ret code is examined.
						showShortToast("登录失败，请检查网络");
					}
				});
	}
}
