/*
 * Verifies a login by SMS code: the screen shows the phone number from the intent, lets the user
 * request a code and checks the typed code with the server. Requesting a code starts a 60-second
 * countdown, driven by mRunnable and mHandler through the shared time field; a failed request
 * resets time, so the countdown ends early. A passed check retargets this activity's intent at
 * MainActivity and switches after one second. Back and the title bar's left button return to
 * LoginActivity when the screen was opened with the Welcome extra.
 */
package com.ng.mp.laoa.ui.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.widget.TitleBar;
import com.ng.mp.laoa.widget.TitleBar.OnTitleBarClickListener;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsActivity extends BaseActivity implements OnTitleBarClickListener {

	// Seconds left before the SMS code can be requested again
	private int time;

	private BootstrapButton btnCheckSmsCode = null;

	private TextView textViewPhone = null;

	private TextView textViewSendSmsCode = null;

	private BootstrapEditText editTextSmsCode = null;
	private TitleBar mTitleBar = null;

	private Activity activity = null;

	/**
	 * Runs on the main thread; message 0 shows the current seconds and then decrements time, and
	 * any other message turns the link text blue again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				textViewSendSmsCode.setText(String.valueOf(time--)
						+ "秒后重新获取");
			} else {
				textViewSendSmsCode.setTextColor(Color.BLUE);
			}
		}
	};

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (time > 0) {
				mHandler.sendEmptyMessage(0);
				mHandler.postDelayed(mRunnable, 1000);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smscode);

		activity = this;
		btnCheckSmsCode = (BootstrapButton) findViewById(R.id.btn_check_smscode);
		textViewPhone = (TextView) findViewById(R.id.textview_phone);
		textViewSendSmsCode = (TextView) findViewById(R.id.textView_send_smsCode);
		editTextSmsCode = (BootstrapEditText) findViewById(R.id.editText_sms_code);
		mTitleBar=(TitleBar)findViewById(R.id.titleBar);
		mTitleBar.setOnTitleBarClickListener(this);
		initialize();
	}

	private void initialize() {
		String phone = getIntent().getStringExtra("phone_num");
		// Lower-casing turns an escaped plus sign %2B into %2b, so the single replaceFirst
		// restores the leading + of the number.
		phone = phone.toLowerCase(Locale.getDefault());
		textViewPhone.setText(phone.replaceFirst("%2b", "+"));

		textViewSendSmsCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while the countdown runs neither sends another SMS nor starts a second countdown.
				if (time > 0) {
					return;
				}
				time = 60;
				textViewSendSmsCode.setTextColor(Color.rgb(153, 153, 153));
				// Removing first keeps a single countdown chain running, even if a run was still
				// queued.
				mHandler.removeCallbacks(mRunnable);
				mHandler.post(mRunnable);
				APIUser.sendSMSCode(new HttpJsonDataHandler(activity) {

					@Override
					public void recvData(JSONObject jsonObject, Object backCode) {
						try {
							Toast.makeText(activity,
									jsonObject.getString("msg"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String content, Throwable error) {
						// Zeroing time makes the next countdown run send message 1 and lets the
						// user tap again at once.
						time = 0;
					}
				});
			}
		});

		btnCheckSmsCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingDialog("登录中...");
				APIUser.checkSmsCode(new HttpJsonDataHandler(activity) {
					@Override
					public void recvData(JSONObject jsonObject, Object backCode) {
						try {
							// Only a ret of 0 logs in; any other ret closes the loading dialog and
							// shows the server's msg.
							if (jsonObject.getInt("ret") == 0) {
								APICommon.logout(context, true);
								APICommon.setJPushInfo(SmsActivity.this, false);

								// As on the QR screen, the intent that opened this activity is
								// reused so its extras travel to MainActivity, and the login
								// screen is finished before the delayed switch.
								final Intent intent = getIntent();
								intent.setClass(context, MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								if (LoginActivity.getInstance() != null) {
									LoginActivity.getInstance().finish();
								}
								Handler mHandler = new Handler();
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										startActivity(intent);
										SmsActivity.this.finish();
									}
								}, 1000);
							} else {
								dismissLoadingDialog();
								Toast.makeText(activity,
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String content, Throwable error) {
						// The loading dialog is dismissed here and when the code is refused.
						dismissLoadingDialog();
					}
				}, editTextSmsCode.getText().toString());
			}
		});
	}

	 @Override
	public void onBackPressed() {
	    	String welcome=getIntent().getStringExtra("Welcome");
	    	if ("Welcome".equals(welcome)) {
	    		Intent intent=new Intent(this,LoginActivity.class);
	    		startActivity(intent);
	    		finish();
			}else{
				super.onBackPressed();
			}
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending countdown run so that it does not keep posting to the handler after
		// the screen is gone.
		mHandler.removeCallbacks(mRunnable);
	}

	@Override
	protected void findView() {}

	@Override
	public void onTitleClick() {}

	@Override
	public void onLeftClick() {
		// Uses the same Welcome test as onBackPressed, but otherwise it just finishes instead of
		// using the default back handling.
		String welcome=getIntent().getStringExtra("Welcome");
    	if ("Welcome".equals(welcome)) {
    		Intent intent=new Intent(this,LoginActivity.class);
    		startActivity(intent);
    		finish();
		}else{
			finish();
		}
		
	}

	@Override
	public void onRightClick() {}
}
