/*
 * Reads the ret code and msg text from a server JSON reply, falling back to -1 and an empty string
 * when the object or the field is absent.
 */
package com.ng.mp.laoa.util;

import org.json.JSONObject;

/**
 * 服务器返回的JSON: {"ret":0,"msg":"..."}, ret为0表示成功
 */
public class BeJsonUtil {

	/**
	 * 没有ret时返回-1(失败)
	 */
	public static int getRet(JSONObject jsonObject) {
		if (jsonObject == null)
			return -1;
		return jsonObject.optInt("ret", -1);
	}

	public static String getMsg(JSONObject jsonObject) {
		if (jsonObject == null)
			return "";
		return jsonObject.optString("msg", "");
	}
}
