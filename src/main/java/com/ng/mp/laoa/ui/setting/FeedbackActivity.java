/*
 * Collects free-text feedback and submits it through APICommon.createFeedback, along with the app
 * version, the Android release, a fixed device label and the current network type name. initData
 * fills these environment fields once in onCreate, before the send button is wired. Every
 * submission from this screen therefore carries the values read when the activity was created.
 */
package com.ng.mp.laoa.ui.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.util.AppUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private BootstrapButton mBtnSend;
	private BootstrapEditText mEditContent;
	private String appVersion;
	private String systemVersion;
	private String device;
	private String network;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findView();
		initData();
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditContent.getText().toString().trim();
				// The content is trimmed first, so input made only of spaces counts as empty and
				// just shows the toast.
				if (content.length() == 0) {
					showShortToast("输入内容为空");
				} else {
					showLoadingDialog("提交中...");
					// The box is cleared as soon as the request starts, so the typed text is gone
					// even if the request later fails.
					mEditContent.setText("");
					APICommon.createFeedback(content, appVersion, device,
							systemVersion, network,
							new HttpJsonDataHandler(context) {
								@Override
								public void recvData(JSONObject jsonObject,
										Object backCode)
										throws JsonParseException,
										JsonMappingException, JSONException,
										IOException {
									super.recvData(jsonObject, backCode);
									// The thank-you toast is shown from recvData, after the base
									// handler has processed the response.
									showShortToast("感谢您的反馈！");
								}

								@Override
								public void onFinish() {
									super.onFinish();
									// The loading dialog opened before the request is dismissed
									// here in onFinish, not in recvData.
									dismissLoadingDialog();
								}
							});
				}
			}

		});
	}

	private void initData() {
		// The device label is the fixed string "android"; the other fields are read from the
		// system.
		device = "android";
		appVersion = AppUtil.getVersion(context);
		systemVersion = Build.VERSION.RELEASE + "";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network when the device is offline
		network = activeNetwork != null ? activeNetwork.getTypeName() : "";
	}

	@Override
	protected void findView() {
		mBtnSend = (BootstrapButton) findViewById(R.id.btn_send);
		mEditContent = (BootstrapEditText) findViewById(R.id.et_content);
	}
}
