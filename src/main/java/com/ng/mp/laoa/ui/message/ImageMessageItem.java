/*
 * A chat bubble showing one picture message. onInitViews inflates the image layout into the base
 * item's container and makes the image clickable. onFillMessage asks the shared ImageLoader to
 * load the URI that getImageUri picks, then rescales the loaded bitmap to a target width and
 * rounds its corners. onClick resolves the same URI to a file, either the local one or the
 * loader's disk-cache copy, and opens it full screen.
 */
package com.ng.mp.laoa.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.ui.common.ImageBrowserActivity;
import com.ng.mp.laoa.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Picture bubble. The account's own picture still being sent (fakeid "-1") shows from its local
 * file; the others load from the server, with source "" for the fan's and "biz" for the account's.
 * A click opens the picture in ImageBrowserActivity.
 */
public class ImageMessageItem extends MessageItem implements View.OnClickListener {

	private ImageView mIvImage;

	public ImageMessageItem(MPMessage msg, Context ctx, FansModel user) {
		super(msg, ctx, user);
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
		// The same width rule as the broadcast picture rows.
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

	private boolean isLocal() {
		// Needs both the temporary fakeid and a file path. A temporary message without a path
		// falls through to the server URI.
		return mMsg.getFakeid().equals(MPMessage.TEMP_FAKEID) && mMsg.getFilePath() != null;
	}

	private String getImageUri() {
		if (isLocal()) {
			return "file://" + mMsg.getFilePath();
		}
		String source = mMsg.getFakeid().equals(chatter.getFake_id()) ? "" : "biz";
		return APIStream.getImage(mMsg.getId() + "", source);
	}

	@Override
	public void onClick(View v) {
		// A server picture opens from the loader's disk cache, so only once it has been loaded.
		File file = isLocal() ? new File(mMsg.getFilePath()) : ImageLoader.getInstance().getDiskCache().get(getImageUri());
		if (file == null || !file.exists()) {
			return;
		}
		Intent intent = new Intent(mContext, ImageBrowserActivity.class);
		intent.putExtra("image_type", "image_photo");
		intent.putExtra("path", file.getPath());
		// The transition call after starting the activity casts mContext, so this item must be
		// built with an Activity context.
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
	}
}
