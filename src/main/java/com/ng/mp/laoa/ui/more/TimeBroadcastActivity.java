/*
 * Lets the user see and change a broadcast timing made of an on/off switch plus an hour and
 * minute. On create it fetches the stored UserTiming and shows it. After that, flipping the switch
 * or picking a time each sends APIUser.updateUserTiming with the hour, minute and status.
 * userTiming holds the last loaded or picked time and is shared by both update paths.
 */
package com.ng.mp.laoa.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.model.UserTiming;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.widget.SwitchButton;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeBroadcastActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {
	public static final String TIMEPICKER_TAG = "timepicker";
	private SwitchButton mSwitch;
	private boolean isOpen;
	private RelativeLayout mBtnShowDialog;
	private TextView mtxtTime;
	private UserTiming userTiming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_broadcast);
		Calendar calendar = Calendar.getInstance();
		// The picker opens preset to the current device time, not the stored one.
		final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false, false);
		mSwitch = (SwitchButton) findViewById(R.id.switch_on);
		mBtnShowDialog = (RelativeLayout) findViewById(R.id.btn_on);
		mtxtTime = (TextView) findViewById(R.id.txt_time);
		mBtnShowDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePickerDialog.setVibrate(false);
				timePickerDialog.setCloseOnSingleTapMinute(false);
				timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			}
		});
		loadData();
	}

	private void loadData() {
		APIUser.getUserTiming(new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JsonParseException,
					JsonMappingException, IOException, JSONException {
				// Parses the user_timing object; initView depends on it, so the view is only set
				// up once this response arrives.
				userTiming = mapper.readValue(jsonObject.getJSONObject("user_timing").toString(), UserTiming.class);
				initView();
			}
		});
	}

	private void initView() {
		// Only a status of 1 counts as on; any other value leaves the switch off.
		isOpen = userTiming.getUbroadcastStatus()  == 1;
		mSwitch.setChecked(isOpen);
		mtxtTime.setText("开启定时群发提醒(" + buildTime(userTiming.getUbroadcastHour()) + ":"
				+ buildTime(userTiming.getUbroadcastMinute()) + ")");
		// Attached once the loaded state is shown, so only the user's toggle sends an update, with
		// the time last set.
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hour and minute go out as plain decimal strings, so 9 and 5 become "9" and "5",
				// without the label's zero padding.
				APIUser.updateUserTiming(userTiming.getUbroadcastHour() + "", userTiming.getUbroadcastMinute() + "",
						isChecked ? 1 : 0, new HttpJsonDataHandler(context));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private String buildTime(int time) {
		// Zero-pads to two digits for the label: 7 becomes "07", 12 stays "12".
		return time < 10 ? "0" + time : time + "";
	}

	@Override
	protected void findView() {

	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		mtxtTime.setText("开启定时群发提醒(" + buildTime(hourOfDay) + ":" + buildTime(minute) + ")");
		// Kept for the switch's own updates.
		if (userTiming != null) {
			userTiming.setUbroadcastHour(hourOfDay);
			userTiming.setUbroadcastMinute(minute);
		}
		// The current switch state goes along, so picking a time leaves on/off unchanged.
		int status = mSwitch.isChecked() ? 1 : 0;
		APIUser.updateUserTiming(hourOfDay + "", minute + "", status, new HttpJsonDataHandler(context));
	}

}
