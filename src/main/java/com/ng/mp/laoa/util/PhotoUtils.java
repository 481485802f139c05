/*
 * Drives the pick, shoot and crop flow through activity results. selectPhoto and takePicture start
 * another app with CODE_GALLERY or CODE_CAMERA, cropPhoto starts CropImageActivity with CODE_CROP,
 * and each result comes back to the caller's onActivityResult under that code. getBitmapFromFile
 * and CompressionPhoto load images, bitmapIsLarge helps decide whether to crop, and
 * savePhotoToSDCard and takePicture both create time-stamped JPEG files in the photo folder.
 */
package com.ng.mp.laoa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.ui.common.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 选图、拍照、裁剪。请求码: 0 图库, 1 拍照, 2 裁剪(结果Intent的"path"为裁剪后的文件)。
 * 图片保存在 存储目录/photo 下。
 */
public class PhotoUtils {
	public static final int CODE_GALLERY = 0;
	public static final int CODE_CAMERA = 1;
	public static final int CODE_CROP = 2;
	/** 超过约200万像素的图片先裁剪 */
	private static final int LARGE_PIXELS = 1920 * 1080;

	private static Intent galleryIntent() {
		// ACTION_PICK on the external images URI opens a gallery picker; the chosen image's
		// content URI comes back as the result Intent's data.
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	public static void selectPhoto(Activity activity) {
		activity.startActivityForResult(galleryIntent(), CODE_GALLERY);
	}

	public static void selectPhoto(Fragment fragment) {
		fragment.startActivityForResult(galleryIntent(), CODE_GALLERY);
	}

	/**
	 * 启动相机拍照
	 * 
	 * @return 照片将保存到的路径,没有相机时为null
	 */
	public static String takePicture(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no app can take pictures, which avoids an
		// ActivityNotFoundException from startActivityForResult.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
			return null;
		}
		File file = newPhotoFile(activity);
		// With EXTRA_OUTPUT the camera writes the full-size photo to this file; the caller keeps
		// the returned path to find it when CODE_CAMERA returns.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, CODE_CAMERA);
		return file.getAbsolutePath();
	}

	public static void cropPhoto(Context context, Activity activity, String path) {
		activity.startActivityForResult(cropIntent(context, path), CODE_CROP);
	}

	public static void cropPhoto(Context context, Fragment fragment, String path) {
		fragment.startActivityForResult(cropIntent(context, path), CODE_CROP);
	}

	private static Intent cropIntent(Context context, String path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("path", path);
		return intent;
	}

	/**
	 * @return 无法读取时为null
	 */
	public static Bitmap getBitmapFromFile(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Retries at lower resolution after OutOfMemoryError with sample sizes 1, 2, 4, 8 and 16;
		// after 16 fails the size becomes 32, the loop ends, and null is returned. An unreadable
		// file makes decodeFile return null right away, with no retry.
		while (options.inSampleSize <= 16) {
			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				options.inSampleSize *= 2;
			}
		}
		return null;
	}

	public static boolean bitmapIsLarge(Bitmap bitmap) {
		// Null counts as not large; exactly 1920 × 1080 is not large, while 1921 × 1080 is.
		return bitmap != null && bitmap.getWidth() * bitmap.getHeight() > LARGE_PIXELS;
	}

	/**
	 * 按ratio倍数缩小拍到的照片,直到宽度不大于屏幕宽度,并按EXIF方向转正
	 */
	public static Bitmap CompressionPhoto(float screenWidth, String filePath, int ratio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions without allocating pixels; outWidth stays zero
		// or less if the file cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0)
			return null;
		// The step is at least 2 so the loop ends. Width 4000, screen 1080 and ratio 2 give sample
		// sizes 1 (4000), 2 (2000), then 4 (1000), where it stops.
		int step = Math.max(ratio, 2);
		options.inSampleSize = 1;
		// A screenWidth of 0 or less skips the shrinking and decodes at full size.
		while (screenWidth > 0 && options.outWidth / options.inSampleSize > screenWidth) {
			options.inSampleSize *= step;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null)
			return null;
		int degrees = 0;
		try {
			// If reading EXIF fails with IOException, degrees stays 0 and the bitmap is returned
			// unrotated.
			int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				degrees = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				degrees = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				degrees = 270;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotating by 90 or 270 degrees swaps width and height in the new bitmap; filtering
		// smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 保存为JPEG
	 * 
	 * @return 文件路径,失败时为null
	 */
	public static String savePhotoToSDCard(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		File file = newPhotoFile(MPApplication.getInstance());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG quality 90, written to a new file in the photo folder, using the application
			// instance as the context.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static File newPhotoFile(Context context) {
		File dir = new File(FileUtils.getInstance(context).getStorageDirectory(), "photo");
		dir.mkdirs();
		// Millisecond timestamps keep names distinct unless two photos are created within the same
		// millisecond.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
