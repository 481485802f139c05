/*
 * Screen for creating a saved phrase. Tapping save trims the input; empty input gets a prompt,
 * otherwise a request is sent while a loading dialog shows. The result appears as a toast.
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

public class CreatePhraseActivity extends BaseActivity{
	
	private BootstrapEditText mEditPhrase;
	private BootstrapButton mButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_phrase);
		findView();
		mButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				String content = mEditPhrase.getText().toString().trim();
				// Trimming first means whitespace-only input such as "   " counts as empty and
				// sends no request.
				if( content.length() != 0 ){
					showLoadingDialog("创建中");
					APIMessage.createPhease(content,new HttpJsonDataHandler(context){

						@Override
						public void recvData(JSONObject jsonObject,
								Object backCode) {
							int ret = BeJsonUtil.getRet(jsonObject);
							if(ret == 0 ){
								showShortToast("创建成功");
							}else{
								showShortToast( BeJsonUtil.getMsg(jsonObject));
							}
						}

						@Override
						public void onFinish() {
							// Runs after success and failure alike, so the screen closes either
							// way and the toast appears over the previous screen.
							finish();
							dismissLoadingDialog();
						}
						
					});
				}else{
					showShortToast("请输入短语");
				}
				
				
			}
		});
	}
	
	
	@Override
	protected void findView() {
		mEditPhrase = (BootstrapEditText) findViewById(R.id.et_phrase);
		mButton = (BootstrapButton) findViewById(R.id.btn_save);
	}
}
