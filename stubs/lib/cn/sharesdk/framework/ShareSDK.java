// Stand-in for ShareSDK 2.x's cn.sharesdk.framework.ShareSDK (served nowhere; its sharing services are outside).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Empty here; ShareSDK's initSDK initializes the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
