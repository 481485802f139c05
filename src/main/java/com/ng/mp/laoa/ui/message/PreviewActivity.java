/*
 * Screen where the user types a user name to receive a preview. On a button tap, the trimmed name
 * and the app id from the launching intent are sent through APIMessage.preview. A ret of 0 shows a
 * success toast, sets RESULT_OK and closes the screen. Any other ret shows the server's message
 * and leaves the screen open.
 */
package com.ng.mp.laoa.ui.message;

import android.os.Bundle;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMessage;
import com.ng.mp.laoa.util.BeJsonUtil;

import org.json.JSONObject;

public class PreviewActivity extends BaseActivity {

	private BootstrapEditText mEditText;
	private BootstrapButton mButton;
	private int app_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preview);

		findView();
		// Defaults to 0 when the launching intent carries no "app_id" extra.
		app_id = getIntent().getIntExtra("app_id", 0);

		
		mButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String userName = mEditText.getText().toString().trim();
				// Empty or whitespace-only input sends no request.
				if (userName.length() == 0)
					return;

				APIMessage.preview(userName, "" + app_id,
						new HttpJsonDataHandler(context) {

							@Override
							public void recvData(JSONObject response,
									Object backCode) {

								int ret = BeJsonUtil.getRet(response);
								if (ret == 0) {
									showShortToast("预览成功，请查看");
									setResult(RESULT_OK);
									finish();
								} else {
									showShortToast(BeJsonUtil.getMsg(response));
								}
							}

						});

			}
		});
		

	}

	@Override
	protected void findView() {
		mEditText = (BootstrapEditText) findViewById(R.id.et_preview);
		mButton = (BootstrapButton) findViewById(R.id.btn_preview);
	}

}
