/*
 * Shows the about screen. The version label is filled once on create, and the website and weibo
 * rows each open WebActivity with their own title and URL passed as the key_title and key_url
 * extras. onCreate looks up the views before the listeners and data use them.
 */
package com.ng.mp.laoa.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AppUtil;

public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTextVersion;
	private TextView mTextWebsite;
	private TextView mTextWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		findView();
		addListener();
		initData();
	}

	@Override
	protected void findView() {
		mTextVersion = (TextView) findViewById(R.id.txt_version);
		mTextWeibo = (TextView) findViewById(R.id.txt_weibo);
		mTextWebsite = (TextView) findViewById(R.id.txt_website);
	}

	private void addListener() {
		mTextWebsite.setOnClickListener(this);
		mTextWeibo.setOnClickListener(this);
	}

	private void initData() {
		// Prefixes the version text with "V ", so a version of 1.2 shows as "V 1.2".
		mTextVersion.setText("V " + AppUtil.getVersion(context));
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the id is known. Only the two rows registered in addListener
		// reach this method, so each launch carries one of the two extras pairs.
		Intent intent = new Intent(context, WebActivity.class);
		switch (v.getId()) {
		case R.id.txt_website:
			intent.putExtra("key_title", "官网");
			intent.putExtra("key_url", "http://www.company.example");
			break;
		case R.id.txt_weibo:
			intent.putExtra("key_title", "微博");
			intent.putExtra("key_url", "http://weibo.com/example-account");
			break;
		}
		startActivity(intent);
	}
}
