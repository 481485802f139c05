/*
 * Static helpers for decoding bitmaps, formatting timestamps, converting between dp and pixels,
 * rounding bitmap corners, and hashing strings with MD5.
 */
package com.ng.mp.laoa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * @param time 秒数的文字,不是数字时原样返回
	 */
	public static String convertToData(String time) {
		try {
			// Seconds as text: "1" becomes 1000 ms. Non-numeric text is returned unchanged, and so
			// is null, through the NullPointerException from trim.
			return convertToData(Long.parseLong(time.trim()));
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * @param time 秒
	 * @return yyyy-MM-dd HH:mm
	 */
	public static String convertToData(long time) {
		// Converts seconds to the milliseconds Date expects; 86400 becomes 86,400,000.
		return format("yyyy-MM-dd HH:mm", time * 1000L);
	}

	/**
	 * @param time 毫秒
	 * @return yyyy-MM-dd
	 */
	public static String convertToData3(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * @param time 毫秒
	 * @return M月d日 HH:mm
	 */
	public static String convertToData4(long time) {
		return format("M月d日 HH:mm", time);
	}

	private static String format(String pattern, long millis) {
		// Builds a new SimpleDateFormat on each call, because SimpleDateFormat is not thread-safe
		// and cannot be shared between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 3 dp at density 1.5 gives 4.5 + 0.5 = 5, and -3 dp gives
		// -4.5 - 0.5 = -5, whereas adding +0.5 would truncate -4.0 to -4.
		return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating: 5 px at density 1.5 gives 3.33 + 0.5, which truncates to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The opaque rounded rectangle acts as a mask; with SRC_IN, the bitmap drawn next keeps
		// only the pixels inside it, so the corners stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 32位小写md5
	 */
	public static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff turns the signed byte into 0–255, so %02x always gives two hex
				// digits: byte -1 becomes ff and 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The Java platform requires every implementation to support MD5 and UTF-8, so these
			// checked exceptions are rethrown as unchecked.
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
