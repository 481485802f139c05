/*
 * Formats a millisecond timestamp for chat time bars, adding more date detail the further the time
 * lies from now, with the clock part following the device's 12/24-hour setting.
 */
package com.ng.mp.laoa.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间栏的时间文字
 */
public class DateUtils {

	/**
	 * 今天只显示时间,昨天显示"昨天 时间",今年显示"M月d日 时间",更早加上年份
	 * 
	 * @param time 毫秒
	 */
	public static String formatDate(Context context, long time) {
		Date date = new Date(time);
		String clock = DateFormat.getTimeFormat(context).format(date);
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy年M月d日 ", Locale.getDefault()).format(date) + clock;
		}
		// Difference in day of year within the same year: 0 means today, 1 yesterday. Day 120 now
		// and day 118 then gives 2, so the month-day form is used; a future time gives a negative
		// value and also takes that form.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return clock;
		} else if (days == 1) {
			return "昨天 " + clock;
		}
		return new SimpleDateFormat("M月d日 ", Locale.getDefault()).format(date) + clock;
	}
}
