/*
 * Singleton that owns the app storage directory, chosen once at first use, and does file I/O on
 * names resolved under it. Callers turn a URL into a cache name with getFileName, check it with
 * isExists, then read with getBytes or write with saveBytes or savaBitmap; getBitmap decodes the
 * bytes read. clearFile empties a directory tree when the cache is cleared. The directory is fixed
 * at construction, so mounting or removing the SD card later does not move it.
 */
package com.ng.mp.laoa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用的存储目录: SD卡可用时为 SD卡/laoa, 否则为应用内部的 files/laoa。
 * 缓存文件(网络数据、语音)直接放在该目录下,清除缓存时整个目录被清空。
 */
public class FileUtils {
	private static FileUtils instance = null;
	private String mStorageDirectory;

	private FileUtils(Context context) {
		File root = isSdcardExist() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
		File dir = new File(root, "laoa");
		// Creating a directory that already exists has no effect, so this runs harmlessly on every
		// start.
		dir.mkdirs();
		mStorageDirectory = dir.getAbsolutePath();
	}

	public static synchronized FileUtils getInstance(Context context) {
		if (instance == null)
			instance = new FileUtils(context.getApplicationContext());
		return instance;
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public String getStorageDirectory() {
		return mStorageDirectory;
	}

	/**
	 * 由url生成的缓存文件名
	 */
	public String getFileName(String url) {
		// The same URL always hashes to the same 32-character hex name, which contains none of the
		// URL characters that are not allowed in file names.
		return Utils.md5(url);
	}

	public String getFilePath(String fileName) {
		return mStorageDirectory + File.separator + fileName;
	}

	public boolean isExists(String fileName) {
		return new File(getFilePath(fileName)).exists();
	}

	/**
	 * @return 文件不存在时返回null
	 */
	public byte[] getBytes(String fileName) throws IOException {
		File file = new File(getFilePath(fileName));
		// A missing file returns null instead of throwing, so callers can treat it as a cache
		// miss.
		if (!file.exists())
			return null;
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until the end of the stream; the finally block closes the
			// stream even when a read fails.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public void saveBytes(byte[] data, String fileName) throws IOException {
		File file = new File(getFilePath(fileName));
		// Creates parent folders, so a fileName with a subpath such as voice/x can be written.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public Bitmap getBitmap(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		File file = new File(getFilePath(fileName));
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// JPEG at quality 100; JPEG has no alpha channel, so transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 保存图片到系统相册
	 */
	public void saveBitmap2System(Context context, Bitmap bitmap) {
		MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"IMG_" + System.currentTimeMillis(), null);
	}

	public Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables without an intrinsic size report -1, and createBitmap needs positive sizes, so
		// each dimension is at least 1 pixel.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 删除目录下的所有文件(清除缓存)
	 */
	public void clearFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// Subdirectories are emptied first because File.delete fails on a non-empty directory;
			// the emptied directory is then deleted as well.
			if (file.isDirectory())
				clearFile(file.getAbsolutePath());
			file.delete();
		}
	}
}
