/*
 * Shows an image broadcast message inside the bubble container that the base class sets up.
 * onFillMessage picks the image source from the message id. For the SYSTEM id it fetches a QR-code
 * image through APIStream and caches the scaled result by date_time in the application's
 * soft-reference cache. For PRE_SEND_IMAGE it loads the local URI stored in the content. For any
 * other id it loads a server image URL built from the id and the "mass" source. A click opens
 * ImageBrowserActivity with a file path, or shows a dialog for the SYSTEM id.
 */
package com.ng.mp.laoa.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseChatActivity;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.BroadcastMessage;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.ui.common.ImageBrowserActivity;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.lang.ref.SoftReference;

public class BroadcastImageMessageItem extends BroadcastMessageItem implements View.OnLongClickListener, View.OnClickListener {
    private ImageView mIvImage;
    /**
     * Both the displayed URL and bulidPath pass this value to APIStream.getImage, so the two must
     * keep using the same value for the path to match the loaded image.
     */
    private String sources = "mass";

    public BroadcastImageMessageItem(BroadcastMessage msg, Context context) {
        super(msg, context);
    }

    @Override
    protected void onInitViews() {
        // The view is inflated without a parent and then added to mLayoutMessageContainer, which
        // the base class looks up before it calls onInitViews.
        View view = mInflater.inflate(R.layout.message_image, null);
        mLayoutMessageContainer.addView(view);
        mIvImage = (ImageView) view.findViewById(R.id.message_iv_msgimage);
        mIvImage.setOnClickListener(this);
        mIvImage.setOnLongClickListener(this);
    }

    @Override
    protected void onFillMessage() {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // Target image width: the screen width converted by Utils.px2dip, minus 123. For example,
        // if px2dip gives 360, maxDip is 237.
        final int maxDip = Utils.px2dip(mContext, width) - 123;

        final ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    int bmWidth = loadedImage.getWidth();
                    int bmHeight = loadedImage.getHeight();
                    // The same factor is used on both axes, so the aspect ratio is kept. A 474x300
                    // bitmap with maxDip 237 gets 0.5 and becomes 237x150.
                    float scaleWidth = (float) maxDip / bmWidth;
                    ImageView imageView = (ImageView) view;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleWidth);
                    Bitmap newbm = Bitmap.createBitmap(loadedImage, 0, 0, bmWidth, bmHeight, matrix, true);
                    // Images whose message id is not SYSTEM get corners rounded with a radius of
                    // 4.
                    if (mMsg.getId() != BroadcastMessage.SYSTEM) {
                        newbm = Utils.getRoundedCornerBitmap(newbm, 4);
                    }
                    imageView.setImageBitmap(newbm);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }
        };

        // A soft reference can be cleared when memory runs low, so both the reference and its
        // bitmap are checked. A cache hit returns early and no request is made.
        if (mMsg.getId() == BroadcastMessage.SYSTEM) {
            SoftReference<Bitmap> softReference = MPApplication.getInstance().mPhotoOriginalCache.get(mMsg.getDate_time() + "");
            if(softReference != null) {
                Bitmap bitmap = softReference.get();
                if(bitmap != null) {
                    mIvImage.setImageBitmap(bitmap);
                    return;
                }
            }

            // recvData casts backCode to ImageView, so mIvImage, passed here, is expected to come
            // back as backCode.
            APIStream.getMessageQRCode(mIvImage, mMsg.getDate_time() + "", new HttpBinaryDataHandler(mContext, true) {
                @Override
                public void recvData(byte[] data, Object backCode) {
                    // Turns the received bytes into a bitmap. If that gives null, nothing is
                    // cached or shown.
                    Bitmap loadedImage = FileUtils.getInstance(getContext()).getBitmap(data);
                    if (loadedImage != null) {
                        int bmWidth = loadedImage.getWidth();
                        int bmHeight = loadedImage.getHeight();
                        float scaleWidth = (float) maxDip / bmWidth;
                        ImageView imageView = (ImageView) backCode;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleWidth);
                        Bitmap newbm = Bitmap.createBitmap(loadedImage, 0, 0, bmWidth, bmHeight, matrix, true);
                        if (mMsg.getId() != BroadcastMessage.SYSTEM) {
                            newbm = Utils.getRoundedCornerBitmap(newbm, 4);
                        }
                        // The scaled bitmap is cached under the same date_time key that the lookup
                        // above uses, so the next fill of this message skips the request.
                        MPApplication.getInstance().mPhotoOriginalCache.put(mMsg.getDate_time() + "", new SoftReference<>(newbm));
                        imageView.setImageBitmap(newbm);
                    }
                }
            });
        } else if (mMsg.getId() == BroadcastMessage.PRE_SEND_IMAGE) {
            // For a message that is not yet sent, the content holds the image URI itself, which
            // the image loader displays directly.
            ImageLoader.getInstance().displayImage(mMsg.getContent(), mIvImage, Config.options, imageLoadingListener);
        } else {
            // Any other id loads the server image built from the message id and sources.
            ImageLoader.getInstance().displayImage(APIStream.getImage(mMsg.getId() + "", sources), mIvImage, Config.options, imageLoadingListener);
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the branch. The SYSTEM case does not use it.
        Intent intent = new Intent(mContext, ImageBrowserActivity.class);
        intent.putExtra("image_type", "image_photo");
        if (mMsg.getId() == BroadcastMessage.SYSTEM) {
            showSaveImageDialog();
        } else if (mMsg.getId() == BroadcastMessage.PRE_SEND_IMAGE) {
            String path = mMsg.getContent().replace("file://", "");
            intent.putExtra("path", path);
            // For this case and the next, the context is cast to BaseChatActivity for the zoom
            // transition, so it must be one.
            mContext.startActivity(intent);
            ((BaseChatActivity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
        } else {
            // Passes a file path that bulidPath derives from the same image URL that onFillMessage
            // displays.
            intent.putExtra("path", bulidPath());
            mContext.startActivity(intent);
            ((BaseChatActivity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private String bulidPath() {
        // Names the file with an MD5 hash of the image URL, placed under StorageUtils' cache
        // directory, the way an MD5-named disk cache would store it.
        FileNameGenerator generator = new Md5FileNameGenerator();
        String fileName = generator.generate(APIStream.getImage(mMsg.getId() + "", sources));
        File cacheDir = StorageUtils.getCacheDirectory(mContext);
        return cacheDir + File.separator + fileName;
    }

    /**
     * Shows a dialog with positive and negative buttons. The request code identifies which message
     * opened it.
     */
    private void showSaveImageDialog() {
        SimpleDialogFragment
                .createBuilder(mContext, ((FragmentActivity) mContext).getSupportFragmentManager())
                .setTitle("开启微信")
                .setMessage("图片以保存在相册，是否打开微信进行扫一扫!")
                .setPositiveButtonText("开启")
                .setNegativeButtonText("取消")
                .setRequestCode((int) mMsg.getDate_time())
                .setTag("custom-tag")
                .show();
    }
}
