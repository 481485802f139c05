/*
 * Turns a push custom message into an in-app broadcast. It reads the "type" field from the
 * message's JSON extra. A type of "fans" sends the fans action; anything else, including a missing
 * or unparsable extra, sends the chat-message action.
 */
package com.ng.mp.laoa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.ng.mp.laoa.define.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送自定义消息转为本地广播：粉丝关注/取消关注("type":"fans")刷新粉丝列表，其余刷新消息列表和聊天
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts empty, so a null extra or a JSON error leaves it unmatched and falls through to
		// the chat broadcast.
		String type = "";
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (extra != null) {
			try {
				type = new JSONObject(extra).optString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		context.sendBroadcast(new Intent(type.equals("fans") ? Config.ACTION_REVEIVER_FANS : Config.ACTION_REVEIVER_CHAT_MESSAGE));
	}
}
