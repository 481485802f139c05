/*
 * Mirrors five notification flags from the server onto five switches and sends the full set back
 * whenever one changes. onResume fetches the settings through loadData. recvData maps the
 * userAppSetting object, sets each switch, and only then attaches the row and switch listeners, so
 * filling in the loaded values does not itself trigger an update. Tapping a row toggles its
 * switch, and onCheckedChanged posts all five values through APIUser.updateUserSetting. The
 * keyword row opens KeywordIgnoreActivity, and an extra section is shown only for matching user
 * details.
 */
package com.ng.mp.laoa.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.model.UserAppSetting;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.widget.SwitchButton;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private RelativeLayout mLayoutSwitch1;
	private RelativeLayout mLayoutSwitch2;
	private RelativeLayout mLayoutSwitch3;
	private RelativeLayout mLayoutSwitch4;
	private RelativeLayout mLayoutSwitch5;
	private RelativeLayout mLayoutManagerKeyWord;
	private SwitchButton mSwitch1;
	private SwitchButton mSwitch2;
	private SwitchButton mSwitch3;
	private SwitchButton mSwitch4;
	private SwitchButton mSwitch5;
	/**
	 * Replaced by the parsed server object in loadData; this default instance only holds the value
	 * before that.
	 */
	private UserAppSetting setting = new UserAppSetting();
	private LinearLayout mLayoutMore;
	private UserDetail userDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_setting);
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadData();
		userDetail = MPApplication.getInstance().getUserDetail();
		// The extra section is shown only when a user detail exists and its advanced-dev URL
		// equals its support URL. With no user detail it stays hidden.
		if (userDetail != null
				&& userDetail.getUadvancedDevUrl().equals(
						userDetail.getUsupportUrl())) {
			mLayoutMore.setVisibility(View.VISIBLE);
		} else {
			mLayoutMore.setVisibility(View.GONE);
		}

		// Only the keyword row is wired here; the five toggle rows get their listeners in
		// addListener once the settings have loaded.
		mLayoutManagerKeyWord.setOnClickListener(this);
	}

	@Override
	protected void findView() {
		mLayoutSwitch1 = (RelativeLayout) findViewById(R.id.btn_notice1);
		mLayoutSwitch2 = (RelativeLayout) findViewById(R.id.btn_notice2);
		mLayoutSwitch3 = (RelativeLayout) findViewById(R.id.btn_notice3);
		mLayoutSwitch4 = (RelativeLayout) findViewById(R.id.btn_notice4);
		mLayoutSwitch5 = (RelativeLayout) findViewById(R.id.btn_notice5);
		mLayoutManagerKeyWord = (RelativeLayout) findViewById(R.id.btn_manager_keyword);
		mLayoutMore = (LinearLayout) findViewById(R.id.layout_more);
		mSwitch1 = (SwitchButton) findViewById(R.id.switch_1);
		mSwitch2 = (SwitchButton) findViewById(R.id.switch_2);
		mSwitch3 = (SwitchButton) findViewById(R.id.switch_3);
		mSwitch4 = (SwitchButton) findViewById(R.id.switch_4);
		mSwitch5 = (SwitchButton) findViewById(R.id.switch_5);
	}

	/**
	 * Called from recvData after the switches are set; until then, tapping a toggle row does
	 * nothing.
	 */
	private void addListener() {
		mLayoutSwitch1.setOnClickListener(this);
		mLayoutSwitch2.setOnClickListener(this);
		mLayoutSwitch3.setOnClickListener(this);
		mLayoutSwitch4.setOnClickListener(this);
		mLayoutSwitch5.setOnClickListener(this);
		mSwitch1.setOnCheckedChangeListener(this);
		mSwitch2.setOnCheckedChangeListener(this);
		mSwitch3.setOnCheckedChangeListener(this);
		mSwitch4.setOnCheckedChangeListener(this);
		mSwitch5.setOnCheckedChangeListener(this);
	}

	private void loadData() {
		HttpJsonDataHandler handler = new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException, IOException {
				try {
					setting = mapper.readValue(jsonObject.getJSONObject(
							"userAppSetting").toString(), UserAppSetting.class);
					mSwitch1.setChecked(int2bool(setting.getUmessagePush()));
					mSwitch2.setChecked(int2bool(setting.getUkeywordNotPush()));
					mSwitch3.setChecked(int2bool(setting.getUfollowPush()));
					mSwitch4.setChecked(int2bool(setting.getUcancelFollowPush()));
					// int2bool maps each stored int to a switch state: 0 stays off, and 1 or 2
					// turns it on.
					mSwitch5.setChecked(int2bool(setting.getUnightNotNotify()));
					addListener();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		APIUser.getUserSettings(handler);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores which button changed and sends the current state of all five switches as 1 or 0,
		// in the order switch 1, 3, 2, 4, 5. The handler passed here adds no handling of its own.
		APIUser.updateUserSetting(bool2int(mSwitch1.isChecked()),
				bool2int(mSwitch3.isChecked()),
				bool2int(mSwitch2.isChecked()),
				bool2int(mSwitch4.isChecked()),
				bool2int(mSwitch5.isChecked()), new HttpJsonDataHandler(context));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_notice1:
			changeSwitch(mSwitch1);
			break;
		case R.id.btn_notice5:
			changeSwitch(mSwitch5);
			break;
		case R.id.btn_notice2:
			changeSwitch(mSwitch2);
			break;
		case R.id.btn_notice3:
			changeSwitch(mSwitch3);
			break;
		case R.id.btn_notice4:
			changeSwitch(mSwitch4);
			break;
		case R.id.btn_manager_keyword:
			// The keyword row opens the ignore-list screen instead of toggling a switch.
			Intent intent = new Intent(context, KeywordIgnoreActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void changeSwitch(SwitchButton switchButton) {
		switchButton.setChecked(!switchButton.isChecked());
	}

	public boolean int2bool(int i) {
		return i != 0;
	}

	/**
	 * Encodes a switch state for the update call: checked gives 1 and unchecked gives 0.
	 */
	public int bool2int(boolean b) {
		return b ? 1 : 0;
	}

}
