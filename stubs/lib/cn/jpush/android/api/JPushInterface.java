// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (the SDK is served nowhere).
// No push service can be reached: it only records the alias and tags the app sets.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private static String sAlias;
	private static Set<String> sTags;

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * As in the SDK: a null alias or tags leaves that value as it was, an empty alias clears it.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null) {
			sAlias = alias.length() == 0 ? null : alias;
		}
		if (tags != null) {
			sTags = tags;
		}
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null);
		if (callback != null) {
			callback.gotResult(0, sAlias, sTags);
		}
	}

	public static String getAlias() {
		return sAlias;
	}

	public static Set<String> getTags() {
		return sTags;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
