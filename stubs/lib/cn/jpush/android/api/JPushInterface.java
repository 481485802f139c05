// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (the SDK is served nowhere).
// No push service can be reached: it records the alias and tags the app sets, and deliver() stands in for the push
// service handing a custom message to this device (the SDK's MESSAGE_RECEIVED broadcast to the app's receiver).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static String sAlias;
	private static Set<String> sTags;
	private static Context sContext;

	public static void init(Context context) {
		// Only keeps the application context; the SDK's init also starts the push service.
		sContext = context.getApplicationContext();
	}

	/**
	 * A custom message pushed to alias: when it is the alias this device set, the app's package gets the
	 * MESSAGE_RECEIVED broadcast (message, extras as JSON) on its main thread, as from the SDK. False if not delivered.
	 */
	public static boolean deliver(String alias, final String message, final String extras) {
		final Context context = sContext;
		if (context == null || alias == null || !alias.equals(sAlias)) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
				intent.addCategory(context.getPackageName());
				intent.setPackage(context.getPackageName());
				intent.putExtra(EXTRA_MESSAGE, message);
				intent.putExtra(EXTRA_EXTRA, extras);
				context.sendBroadcast(intent);
			}
		});
		return true;
	}

	/**
	 * Empty here; the SDK's setDebugMode turns its debug logging on or off.
	 */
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
			// Called synchronously with code 0; the SDK reports the server's result later.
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
