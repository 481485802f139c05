/*
 * Static helpers that read the app's version name, compare dotted version strings segment by
 * segment, and launch another installed app by its package name.
 */
package com.ng.mp.laoa.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppUtil {

	/**
	 * 当前应用的版本名(versionName),调用处按Float解析
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package yields "0" instead of an exception, so callers still get a numeric
			// string.
			return "0";
		}
	}

	/**
	 * 按点分开的各段数字比较两个版本名(1.10 新于 1.9,1.0.1 新于 1.0),返回负数、0 或正数
	 */
	public static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		// Missing trailing segments count as 0, so "1.0" equals "1.0.0"; "1.10" against "1.9"
		// compares 10 with 9 and returns 1. A non-numeric segment makes Integer.parseInt throw
		// NumberFormatException.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 打开微信(二维码已保存到相册,去扫一扫)
	 */
	public static void openApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
		if (intent == null) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		// The context may not be an Activity, and such a context needs a new task to start an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
