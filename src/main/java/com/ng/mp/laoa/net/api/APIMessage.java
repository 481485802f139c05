/*
 * Wraps each message, phrase, broadcast, article and upload endpoint in a static method that turns
 * its arguments into form fields and hands them to the HttpHelper instance obtained from the
 * handler's context. Most calls go through postUrl with a relative path, while the four upload
 * methods pass a File and a full address to uploadDataByUrl instead. The methods keep no state and
 * need no call order. Results reach the caller only through the HttpJsonDataHandler passed in.
 * HttpHelper's second argument is null except in reply and the two non-48 uploads, which forward
 * the MPMessage.
 */
package com.ng.mp.laoa.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.net.HttpJsonDataHandler;

import java.io.File;

public class APIMessage {

	/**
	 * Every argument is sent as a string built with + "", so ints appear in decimal (offset 20
	 * becomes "20"). A null fake_page_total or fakeIds is sent as the text "null" rather than
	 * being left out.
	 */
	public static void getMessage(final int last_message_id,
			final Integer fake_page_total, final int offset, final int type,
			final String fakeIds, final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("last_message_id", last_message_id + "");
		content.add("fake_page_total", fake_page_total + "");
		content.add("offset", offset + "");
		content.add("fakeIds", fakeIds + "");
		content.add("type", type + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/message/get", content);
	}

	/**
	 * This call has no body, so it uses the postUrl overload without a RequestParams argument, as
	 * getNotice and getGuide in APIMore do.
	 */
	public static void getPhrase(final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/phrase/list");
	}

	public static void createPhease(final String content,
			final HttpJsonDataHandler handler) {
		RequestParams param = new RequestParams();
		param.add("content", content);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/phrase/create", param);
	}

	public static void deletePhease(final int id,
			final HttpJsonDataHandler handler) {
		RequestParams param = new RequestParams();
		param.add("id", id + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/phrase/delete", param);
	}

	/**
	 * The message object is not put into the request. It goes to postUrl as the second argument,
	 * the slot the other calls here leave null, while fakeid, type and param form the body.
	 */
	public static void reply(final String fakeid, final int type,
			final String param, final MPMessage message,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("fakeid", fakeid);
		content.add("type", type + "");
		content.add("param", param);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, message,
				"/message/reply", content);
	}

	public static void getRecent20Message(final String fakeid,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("fakeid", fakeid);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/message/getRecent20Message", content);
	}

	public static void preview(final String user_name, final String app_msg_id,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("user_name", user_name);
		content.add("app_msg_id", app_msg_id);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/message/preview", content);
	}

	/**
	 * pageSize goes out under the key page_total. getBroadcast48History below builds the same two
	 * fields and differs only in the path.
	 */
	public static void getBroadcastHistory(final int pageSize,
			final int pageIndex, final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("page_total", pageSize + "");
		content.add("page_index", pageIndex + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/count/getBroadcastHistory", content);
	}

	public static void getBroadcast48History(final int pageSize,
			final int pageIndex, final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("page_total", pageSize + "");
		content.add("page_index", pageIndex + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/count/getBroadcast48History", content);
	}

	/**
	 * Unlike the history calls, the page index comes before the page size here. Swapping the two
	 * int arguments at a call site still compiles but sends the values under the wrong keys.
	 */
	public static void getArticles(final int page_index, final int page_total,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("page_index", page_index + "");
		content.add("page_total", page_total + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/article/list", content);
	}

	/**
	 * groupId is sent as its decimal text. param and code are added as given.
	 */
	public static void broadcast(final int type, final String param,
			final int groupId, final String code,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("type", type + "");
		content.add("param", param);
		content.add("groupId", groupId + "");
		content.add("code", code);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/message/broadcast", content);
	}

	/**
	 * play_length becomes text through float concatenation, so 3f is sent as "3.0" and 2.5f as
	 * "2.5". article_json is sent under the key dbParam.
	 */
	public static void broadcast48(final int type, final String param,
			final String article_json, final float play_length,
			final HttpJsonDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("type", type + "");
		content.add("param", param);
		content.add("dbParam", article_json);
		content.add("playLength", play_length + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/message/broadcast48", content);
	}

	/**
	 * Upload calls differ from the rest: they take a full address instead of a relative path and
	 * go through uploadDataByUrl with the file itself. The image and voice variants forward the
	 * message, and the 48 variants pass null.
	 */
	public static void uploadImage(final File file,
			final MPMessage message, final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).uploadDataByUrl(handler,
				message, file,
				"http://app.example/message/uploadImage");
	}

	public static void upload48Image(final File file,
			final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).uploadDataByUrl(handler,
				null, file, "http://app.example/message/upload48Image");
	}

	public static void uploadVoice(final File file,
			final MPMessage message, final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).uploadDataByUrl(handler,
				message, file,
				"http://app.example/message/uploadVoice");
	}

	public static void upload48Voice(final File file,
			final HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).uploadDataByUrl(handler,
				null, file, "http://app.example/message/upload48Voice");
	}
	
	/**
	 * Posts with no parameters to the message path. APIUser.checkQRCode posts to /user/checkQrCode
	 * instead, so the two are not interchangeable.
	 */
	public static void checkQRCode(final HttpJsonDataHandler handler){
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/message/checkQrCode");
	}
}
