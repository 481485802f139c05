/*
 * Shows the signed-in user's profile details, taken from the application's UserDetail, with head
 * and QR code images, and offers share, open-weibo and save-QR actions. onCreate reads the detail
 * before findView and initData, so every later handler works from that one snapshot. A null detail
 * leaves the views unfilled and makes sharing do nothing. The weibo and QR rows each build a
 * confirm dialog, kept in the dialog field, whose positive button performs the action.
 */
package com.ng.mp.laoa.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.widget.TitleBar;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class DescriptionActivity extends BaseActivity implements
		TitleBar.OnTitleBarClickListener, View.OnClickListener {
	private ImageView mImgHead;
	private ImageView mImgQRCode;
	private TextView mTextArea;
	private TextView mTextName;
	private TextView mTextPassport;
	private TextView mTextSignature;
	private TextView mTextType;
	private TextView mTextWeibo;
	private TitleBar titleBar;

	private LinearLayout mLayoutPassport;
	private LinearLayout mLayoutWeibo;
	private LinearLayout mLayoutQrcode;

	private BaseDialog dialog;

	/**
	 * Read once in onCreate and may be null, which initData and showShare both check.
	 */
	private UserDetail userMpInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);
		userMpInfo = MPApplication.getInstance().getUserDetail();
		findView();
		addListener();
		initData();
	}

	@Override
	protected void findView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		mImgHead = (ImageView) findViewById(R.id.img_head);
		mImgQRCode = (ImageView) findViewById(R.id.img_qrcode);
		mTextArea = (TextView) findViewById(R.id.txt_area);
		mTextName = (TextView) findViewById(R.id.txt_name);
		mTextPassport = (TextView) findViewById(R.id.txt_passport);
		mTextSignature = (TextView) findViewById(R.id.txt_signature);
		mTextType = (TextView) findViewById(R.id.txt_type);
		mTextWeibo = (TextView) findViewById(R.id.txt_weibo);
		mLayoutPassport = (LinearLayout) findViewById(R.id.layout_passport);
		mLayoutQrcode = (LinearLayout) findViewById(R.id.layout_qrcode);
		mLayoutWeibo = (LinearLayout) findViewById(R.id.layout_weibo);
	}

	private void addListener() {
		titleBar.setOnTitleBarClickListener(this);
		mLayoutPassport.setOnClickListener(this);
		mLayoutQrcode.setOnClickListener(this);
		mLayoutWeibo.setOnClickListener(this);
	}

	private void initData() {
		// With no detail, every text and image stays as the layout defines it.
		if (userMpInfo != null) {
			mTextArea.setText(userMpInfo.getUaddress());
			mTextName.setText(userMpInfo.getUname());
			mTextPassport.setText(userMpInfo.getUpassPort());
			mTextSignature.setText(userMpInfo.getUsignature());
			mTextType.setText(userMpInfo.getUtype());
			mTextWeibo.setText(userMpInfo.getUweibo());

			// Evicts both image URLs from the disk and memory caches before displaying them, so
			// ImageLoader downloads the head and QR code again instead of showing copies cached
			// earlier under the same URLs.
			DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
			DiskCacheUtils.removeFromCache(userMpInfo.getUheadUrl(), diskCache);
			DiskCacheUtils.removeFromCache(userMpInfo.getUqrcodeUrl(),
					diskCache);

			MemoryCache memoryCache = ImageLoader.getInstance()
					.getMemoryCache();
			MemoryCacheUtils.removeFromCache(userMpInfo.getUheadUrl(),
					memoryCache);
			MemoryCacheUtils.removeFromCache(userMpInfo.getUqrcodeUrl(),
					memoryCache);

			ImageLoader.getInstance().displayImage(userMpInfo.getUheadUrl(),
					mImgHead);
			ImageLoader.getInstance().displayImage(userMpInfo.getUqrcodeUrl(),
					mImgQRCode);
		}
	}

	/**
	 * Title and left clicks do nothing, and only the right action is handled.
	 */
	@Override
	public void onTitleClick() {
	}

	@Override
	public void onLeftClick() {
	}

	@Override
	public void onRightClick() {
		showShare();
	}

	/**
	 * Shares the user's name and share URL, with the head image URL as the picture. ShareSDK is
	 * initialised on every call before the share is built. With no user detail nothing is shared.
	 */
	private void showShare() {
		if (userMpInfo == null) {
			return;
		}
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_logo, getString(R.string.app_name));
		oks.setTitle(userMpInfo.getUname());
		oks.setText(userMpInfo.getUname() + " " + userMpInfo.getUshareUrl());
		oks.setUrl(userMpInfo.getUshareUrl());
		oks.setImageUrl(userMpInfo.getUheadUrl());
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		// One cancel listener serves the negative buttons of both dialogs.
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		switch (v.getId()) {
		case R.id.layout_weibo:
			dialog = BaseDialog.getDialog(context, "打开微博", "是否打开微博", "打开",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the trimmed text shown in the weibo row as the URL. An empty
							// value or the unbound placeholder shows a toast instead of opening
							// WebActivity, and the dialog is cancelled in both cases.
							String weibo = mTextWeibo.getText().toString()
									.trim();
							if (weibo == null || weibo.length() == 0
									|| weibo.equals("未绑定")) {
								showShortToast("微博未绑定");
							} else {
								Intent intent = new Intent(context,
										WebActivity.class);
								intent.putExtra("key_url", weibo);
								intent.putExtra("key_title", "微博");
								startActivity(intent);
							}
							dialog.cancel();
						}
					}, "取消", cancelClick);
			dialog.show();
			break;
		case R.id.layout_qrcode:
			dialog = BaseDialog.getDialog(context, "保存二维码", "是否保存二维码", "保存",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Takes the drawable the QR image view holds, converts it to a bitmap
							// and saves it through FileUtils. When the view holds no drawable
							// nothing is saved, but the dialog still closes.
							Drawable drawable = mImgQRCode.getDrawable();
							if (drawable != null) {
								FileUtils fileUtils = FileUtils
										.getInstance(context);
								fileUtils.saveBitmap2System(context,
										fileUtils.drawable2Bitmap(drawable));
							}
							dialog.cancel();
						}
					}, "取消", cancelClick);
			dialog.show();
			break;
		}
	}
}
