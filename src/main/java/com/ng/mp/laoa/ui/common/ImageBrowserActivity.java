/*
 * Shows one local picture in an ImageView. onCreate decodes the file named by the intent's "path"
 * through decode. A missing path or an unreadable file leaves the view empty and shows a toast.
 */
package com.ng.mp.laoa.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;

/**
 * Full-screen view of a local picture: the file in the "path" extra ("image_type" is always
 * "image_photo"). A tap closes it.
 */
public class ImageBrowserActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mImgPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		findView();
		mImgPhoto.setOnClickListener(this);
		Bitmap bitmap = decode(getIntent().getStringExtra("path"));
		if (bitmap != null) {
			mImgPhoto.setImageBitmap(bitmap);
		} else {
			showShortToast("图片加载失败");
		}
	}

	@Override
	protected void findView() {
		mImgPhoto = (ImageView) findViewById(R.id.img_photo);
	}

	/**
	 * Decodes the file scaled down by powers of two until it is at most twice the screen width.
	 */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// mScreenWidth comes from BaseActivity; when it is not positive, no downsampling happens.
		// Only the width is tested. For example, a 4000 px wide file on a 1080 px screen gives
		// 4000 > 2160, then 2000 ≤ 2160, so inSampleSize is 2.
		while (mScreenWidth > 0 && options.outWidth / options.inSampleSize > mScreenWidth * 2) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
