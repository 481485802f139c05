/*
 * Requests binary content such as verification images, QR codes and voice clips through HttpHelper
 * with an HttpBinaryDataHandler. It also builds full image addresses as plain strings for callers
 * that load them elsewhere. Relative paths and caller-supplied URLs go to HttpHelper.getData,
 * except this class's own getData, which routes through getDataByUrl. getHeadImage and getImage
 * only build strings and make no request.
 */
package com.ng.mp.laoa.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.HttpHelper;

public class APIStream {
	public static void getImageCode(final String pass_port,
			final HttpBinaryDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("pass_port", pass_port);
		HttpHelper.getInstance(handler.getContext()).getData(handler, null,
				"/user/imageCode", content);
	}

	public static void getQRCode(final Object backCode,
			final HttpBinaryDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).getData(handler, backCode,
				"/user/qrCode");
	}

	/**
	 * time is concatenated into the query string as given, so a value of "abc" yields
	 * /message/qrCode?time=abc with no escaping.
	 */
	public static void getMessageQRCode(final Object backCode,
			final String time, final HttpBinaryDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).getData(handler, backCode,
				"/message/qrCode?time=" + time);
	}

	public static String getHeadImage(final String fakeid) {
		return "http://app.example/contact/headImage?fakeid=" + fakeid;
	}

	/**
	 * The caller's url goes to HttpHelper.getData, the same method used with relative paths above,
	 * not to getDataByUrl as in getData at the end of this class.
	 */
	public static void getImageByUrl(final String url, final Object backCode,
			final HttpBinaryDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).getData(handler, backCode,
				url);
	}

	/**
	 * Both values are joined into the address as given. A null msg_id or source appears as the
	 * text "null".
	 */
	public static String getImage(final String msg_id, final String source) {
		return "http://app.example/message/getImage?msg_id=" + msg_id
				+ "&source=" + source;
	}

	public static void getVoice(final String msg_id, final String source,
			final HttpBinaryDataHandler handler) {
		RequestParams content = new RequestParams();
		content.add("msg_id", msg_id);
		content.add("source", source);
		HttpHelper.getInstance(handler.getContext()).getData(handler, null,
				"/message/getVoice", content);
	}

	public static void getData(final String url,
			final HttpBinaryDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).getDataByUrl(handler, null,
				url);
	}
}
