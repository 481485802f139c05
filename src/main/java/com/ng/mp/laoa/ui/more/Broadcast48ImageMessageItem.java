package com.ng.mp.laoa.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.Broadcast48Message;
import com.ng.mp.laoa.ui.common.ImageBrowserActivity;
import com.ng.mp.laoa.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Picture row. A picture not yet sent (id -1001) keeps its plain file path in param; a sent one
 * its URL. A click opens the picture in ImageBrowserActivity.
 */
public class Broadcast48ImageMessageItem extends Broadcast48MessageItem implements View.OnClickListener {
	private ImageView mIvImage;

	public Broadcast48ImageMessageItem(Broadcast48Message msg, Context context) {
		super(msg, context);
	}

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.message_image, null);
		mLayoutMessageContainer.addView(view);
		mIvImage = (ImageView) view.findViewById(R.id.message_iv_msgimage);
		mIvImage.setOnClickListener(this);
	}

	@Override
	protected void onFillMessage() {
		// The same width rule as BroadcastImageMessageItem.
		final int maxDip = Utils.px2dip(mContext, mContext.getResources().getDisplayMetrics().widthPixels) - 123;
		ImageLoader.getInstance().displayImage(getImageUri(), mIvImage, Config.options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					// The scale makes the width exactly maxDip, so small pictures are enlarged as
					// well. For example, a width of 474 with maxDip 237 gives 0.5, and the height
					// halves with it.
					float scale = (float) maxDip / loadedImage.getWidth();
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
					((ImageView) view).setImageBitmap(Utils.getRoundedCornerBitmap(bitmap, 4));
				}
			}
		});
	}

	private String getImageUri() {
		return mMsg.getId() == Broadcast48Message.PRE_SEND_IMAGE ? "file://" + mMsg.getParam() : mMsg.getParam();
	}

	@Override
	public void onClick(View v) {
		// A sent picture opens from the loader's disk cache, so only once it has been loaded.
		File file = mMsg.getId() == Broadcast48Message.PRE_SEND_IMAGE ? new File(mMsg.getParam()) : ImageLoader.getInstance().getDiskCache().get(getImageUri());
		if (file == null || !file.exists()) {
			return;
		}
		Intent intent = new Intent(mContext, ImageBrowserActivity.class);
		intent.putExtra("image_type", "image_photo");
		intent.putExtra("path", file.getPath());
		// The transition call after this casts mContext, so the row needs an Activity context.
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
	}
}
