/*
 * Sends the account, contact, group, notification-setting, SMS verification, timing and
 * keyword-ignore requests as static helpers. Each builds its form fields and posts them to a
 * relative path through the HttpHelper instance for the handler's context. Results come back only
 * through the HttpJsonDataHandler passed in, and nothing is cached here. Later methods use
 * RequestParams.put where earlier ones use add, but each key is set only once per request.
 */
package com.ng.mp.laoa.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.net.HttpJsonDataHandler;

public class APIUser {

	public static void getUserDetail(final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/userDetail/get");
	}

	public static void getContactInfo(final String fakeid,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("fakeid", fakeid);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/contact/getcontactInfo", content);
	}

	/**
	 * backCode is not sent. It is forwarded as postUrl's second argument, while group, page index
	 * and page size become decimal strings.
	 */
	public static void getFans(final int group_id, final int page_index,
			final int page_total, final Object backCode,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("group_id", group_id + "");
		content.add("page_index", page_index + "");
		content.add("page_total", page_total + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, backCode,
				"/contact/getfans", content);
	}

	/**
	 * type is used twice: it is sent in the body as text and also passed as postUrl's second
	 * argument, autoboxed to Integer. modifyGroup below does the same.
	 */
	public static void modifyContacts(final String fakeid, final String param,
			final int type, final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("fakeid", fakeid);
		content.add("param", param);
		content.add("type", type + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, type,
				"/contact/modifyContacts", content);
	}

	public static void modifyGroup(final int groupId, final String name,
			final int type, final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("groupId", groupId + "");
		content.add("name", name);
		content.add("type", type + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, type,
				"/contact/modifyGroup", content);
	}

	public static void getUserSettings(final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/userappsetting/get");
	}

	/**
	 * All five flags are ints sent as decimal strings. No range is checked here, so any int value
	 * reaches the request.
	 */
	public static void updateUserSetting(final int messagePush,
			final int followPush, final int keywordPush,
			final int cancelFollowPush, final int nightNotNotify,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("messagePush", messagePush + "");
		content.add("followPush", followPush + "");
		content.add("keywordNotPush", keywordPush + "");
		content.add("cancelFollowPush", cancelFollowPush + "");
		content.add("nightNotNotify", nightNotNotify + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/userappsetting/update", content);
	}

	public static void checkQRCode(final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/user/checkQrCode");
	}

	public static void sendSMSCode(final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/user/getSmsCode");
	}

	/**
	 * The handler comes first here, unlike most methods in these classes, where it is the last
	 * parameter.
	 */
	public static void checkSmsCode(final HttpJsonDataHandler handler,
			final String smsCode) {
		RequestParams content = new RequestParams();
		content.add("sms_code", smsCode);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/user/checkSmsCode", content);
	}

	public static void getUserTiming(final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/usertiming/get");
	}

	/**
	 * hour and min are forwarded as strings without parsing, with min sent under the key minute.
	 * Formatting such as a leading zero is therefore left to the caller.
	 */
	public static void updateUserTiming(final String hour, final String min,
			final int status, final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.put("hour", hour);
		content.put("minute", min);
		content.put("status", status + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/usertiming/update", content);
	}

	public static void createKeyWordIgnore(final String text,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.put("text", text);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/pushIgnoreText/add", content);
	}

	public static void getKeyWordIgnore(final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/pushIgnoreText/list");
	}

	/**
	 * The int id is sent as its decimal text under the key id, so 7 becomes "7".
	 */
	public static void deleteKeyWordIgnore(final int id,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.put("id", id + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/pushIgnoreText/delete", content);
	}
}
