/*
 * Session and account calls: login and bind post credentials with the app version, logout tears
 * down local user state, and the helpers read or clear cookies in HttpHelper's shared store.
 * Push-alias setup reads the user tag from those cookies, so it only works after a login has set
 * them. Other calls fetch ads, notices, the discovery list and version info.
 */
package com.ng.mp.laoa.net.api;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.util.AppUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class APICommon {
	public static void login(String pass_port, String pass_word,
			String image_code,
			HttpJsonDataHandler handler) {
		// The version string is parsed as a Float, so "1.10" is sent as "1.1", and a non-numeric
		// version throws NumberFormatException before any request is made.
		Float curVersion = Float.valueOf(AppUtil.getVersion(handler.getContext()));
		RequestParams rp = new RequestParams();
		rp.add("pass_port", pass_port);
		rp.add("pass_word", pass_word);
		rp.add("image_code", image_code);
		rp.add("version", curVersion + "");
		rp.add("device","android");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/lauser/login", rp);
	}
	/**
	 * Sends the same parameter set as login, but to the bind endpoint.
	 */
	public static void bind(String pass_port, String pass_word,
			String image_code,
			HttpJsonDataHandler handler) {
		Float curVersion = Float.valueOf(AppUtil.getVersion(handler.getContext()));
		RequestParams rp = new RequestParams();
		rp.add("pass_port", pass_port);
		rp.add("pass_word", pass_word);
		rp.add("image_code", image_code);
		rp.add("version", curVersion + "");
		rp.add("device","android");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/lauser/bind", rp);
	}

	/**
	 * The steps run in order: broadcast action_logout, remove the stored user details, clear
	 * cookies unless an account is being added, null the app's current user, then clear the push
	 * alias. When isAddAccount is true, the old session cookies stay in place.
	 */
	public static void logout(Context context,boolean isAddAccount) {
		Intent intent = new Intent();
		intent.setAction("action_logout");
		context.sendBroadcast(intent);
		
		DBHelper mdb = new DBHelper(context);
		mdb.removeUserDetail();
		
		if (!isAddAccount) {
			clearCookie();
		}
		MPApplication.getInstance().setUserDetail(null);
		
		setJPushInfo(context, true);
	}
	public static void logout(Context context) {
		logout(context, false);
	}

	public static void getMpAd(HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/mpad/get");
	}

	public static void createFeedback(String content, String appVersion,
			String device, String systemVersion, String network,
			HttpJsonDataHandler handler) {
		RequestParams rp = new RequestParams();
		rp.add("content", content);
		rp.add("appVersion", appVersion);
		rp.add("device", device);
		rp.add("systemVersion", systemVersion);
		rp.add("network", network);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/feedback/create", rp);
	}

	public static void getNotice(HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/notice/get");
	}

	/**
	 * Clearing sets an empty alias with null tags. Otherwise the alias is the cookie_user_tag
	 * value, which is null if no such cookie exists.
	 */
	public static void setJPushInfo(Context context, boolean clear) {
		if (clear) {
			JPushInterface.setAliasAndTags(context, "", null);
		} else {
			JPushInterface.setAlias(
					context,
					getCookieByName("cookie_user_tag"),
					null);
		}
	}

	/**
	 * Returns the value of the first cookie with the given name, or null when none matches. It
	 * relies on the HttpHelper singleton already existing, since it passes a null Context.
	 */
	public static String getCookieByName(String name) {
		String value = null;
		List<Cookie> cookies = HttpHelper.getInstance(null).getCookieStore()
				.getCookies();
		for (Cookie c : cookies) {
			if (c.getName().equals(name)) {
				value = c.getValue();
				break;
			}
		}
		return value;
	}

	public static void clearCookie() {
		HttpHelper.getInstance(null).getCookieStore().clear();
	}

	public static void getMoreList(HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/appdiscover/userList");
	}
	
	public static void getAppVersion(HttpJsonDataHandler handler){
		RequestParams rp = new RequestParams();
		rp.add("type", "2");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/appversion/get", rp);
	}
}
