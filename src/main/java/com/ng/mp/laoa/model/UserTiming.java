/*
 * Holds timing settings, a last-notice timestamp and the broadcast hour, minute and status as
 * ints. It has only getters and setters with no range checks, so an hour of 25 or a minute of -1
 * is stored unchanged. All fields start at 0.
 */
package com.ng.mp.laoa.model;

public class UserTiming {
	/**
	 * 定时通知
	 */
	private long unoticeLastTime;
	private int ubroadcastHour;
	/**
	 * 暂无意义
	 */
	private int ubroadcastStatus;
	/**
	 * 暂无意义
	 */
	private int ubroadcastMinute;

	public int getUbroadcastHour() {
		return ubroadcastHour;
	}

	public void setUbroadcastHour(int ubroadcastHour) {
		this.ubroadcastHour = ubroadcastHour;
	}

	public int getUbroadcastMinute() {
		return ubroadcastMinute;
	}

	public void setUbroadcastMinute(int ubroadcastMinute) {
		this.ubroadcastMinute = ubroadcastMinute;
	}

	public int getUbroadcastStatus() {
		return ubroadcastStatus;
	}

	public void setUbroadcastStatus(int ubroadcastStatus) {
		this.ubroadcastStatus = ubroadcastStatus;
	}

	public long getUnoticeLastTime() {
		return unoticeLastTime;
	}

	public void setUnoticeLastTime(long unoticeLastTime) {
		this.unoticeLastTime = unoticeLastTime;
	}

}
