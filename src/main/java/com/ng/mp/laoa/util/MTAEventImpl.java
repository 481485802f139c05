/*
 * Named hooks for app actions (login, registration, chat, article and user analysis, broadcasts),
 * each writing one info line to the log under the tag MTAEvent.
 */
package com.ng.mp.laoa.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's custom events (no such SDK can be had): each event is only
 * written to the log.
 */
public class MTAEventImpl {
	private static final String TAG = "MTAEvent";

	private static void event(Context context, String name, String value) {
		// A null value logs just the name, such as chat; otherwise the name and value are joined
		// by a colon, such as login:abc.
		Log.i(TAG, name + (value == null ? "" : ":" + value));
	}

	public static void login(Context context, String passport) {
		event(context, "login", passport);
	}

	public static void postRegEvent(Context context) {
		event(context, "postReg", null);
	}

	public static void chatEvent(Context context) {
		event(context, "chat", null);
	}

	public static void articleManageEvent(Context context) {
		event(context, "articleManage", null);
	}

	public static void broadcastEvent(Context context) {
		event(context, "broadcast", null);
	}

	public static void broadcast48Event(Context context) {
		event(context, "broadcast48", null);
	}

	public static void articleAnalyEvent(Context context) {
		event(context, "articleAnaly", null);
	}

	public static void userAnalyEvent(Context context) {
		event(context, "userAnaly", null);
	}
}
