/*
 * Shows a web page in a WebView, configured from the launching Intent's title, URL, share-image
 * URL, share flag and cache flag. onCreate reads the extras, binds the views, then init sets up
 * the WebView, copies the HTTP client's JSESSIONID cookie into the WebView cookie store and starts
 * loading. The WebView stays hidden behind a progress layout until a page finishes, and then a
 * script hides the element with id js_pc_qr_code. Long-pressing an image offers to save it, the
 * title bar's right button opens a share dialog, and file-input requests go through a system
 * chooser whose result comes back in onActivityResult.
 */
package com.ng.mp.laoa.ui.common;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class WebActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener, View.OnClickListener {

	/**
	 * Intent extra keys read by ininExtras; callers must put their values under these exact names.
	 */
	public static final String KEY_TITLE = "key_title";

	public static final String KEY_URL = "key_url";

	public static final String KEY_HEAD_URL = "key_head_url";

	public static final String KEY_HAS_SHARE = "has_share";

	public static final String KEY_USE_CACHE = "use_cache";

	private WebView mWebContent;

	/**
	 * These defaults are overwritten by ininExtras, and getStringExtra yields null for an absent
	 * extra, so only url is guaranteed non-null afterwards.
	 */
	private String title = "";

	private String url = "";

	private String headUrl = "";

	private boolean hasShare = false;

	private boolean useCache = true;

	private FrameLayout mProgressBar;

	private TitleBar mTitleBar;

	/**
	 * Holds the WebView's pending file-upload callback; while it is non-null, openFileChooser
	 * ignores new requests until onActivityResult delivers a result and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code passed to startActivityForResult; onActivityResult ignores results carrying any
	 * other code.
	 */
	private final static int FILECHOOSER_RESULTCODE = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomment_detail);
		// Order matters: init reads the extras and the bound views, so ininExtras and findView
		// must both run first.
		ininExtras();
		findView();
		init();
	}

	@Override
	protected void findView() {
		mWebContent = (WebView) findViewById(R.id.webViews);
		mProgressBar = (FrameLayout) findViewById(R.id.player_progressBar);
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
	}

	private void ininExtras() {
		Intent intent = getIntent();
		title = intent.getStringExtra(KEY_TITLE);
		url = intent.getStringExtra(KEY_URL);
		headUrl = intent.getStringExtra(KEY_HEAD_URL);
		hasShare = intent.getBooleanExtra(KEY_HAS_SHARE, false);
		useCache = intent.getBooleanExtra(KEY_USE_CACHE, true);

		// Replaces a missing URL with an empty string so that logging, loading and sharing never
		// receive null.
		if (url == null) {
			url = "";
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// Kept hidden until hidePro runs from onPageFinished, while the progress layout is shown
		// instead.
		mWebContent.setVisibility(View.GONE);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		// These settings change only when the caller turns caching off; with the default of true,
		// the WebView keeps its default settings.
		if (!useCache) {
			mWebContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置
																				// 缓存模式
			mWebContent.getSettings().setAppCacheEnabled(false);
			mWebContent.getSettings().setAppCacheEnabled(false);
			mWebContent.getSettings().setBuiltInZoomControls(false);
			mWebContent.getSettings().setDatabaseEnabled(true);
			mWebContent.getSettings().setDomStorageEnabled(true);
		}

		mProgressBar.setVisibility(View.VISIBLE);
		/**
		 * 将cookies 同步
		 */
		CookieSyncManager.createInstance(context);
		// The CookieSyncManager instance created just above must exist before getInstance().sync()
		// is called in the loop below.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		/**
		 * 取得cookies
		 */
		List<Cookie> cookies = HttpHelper.getInstance(context)
				.getCookieStore().getCookies();
		// Only the first cookie named JSESSIONID is copied, under its own domain, so the page
		// shares the HTTP client's session; any exception is logged and loading still goes ahead.
		try {
			/**
			 * 设置cookies到CookieManager中
			 */
			for (Cookie c : cookies) {
				if (c.getName().equals("JSESSIONID")) {
					cookieManager.setCookie(c.getDomain(), c.getName() + "="
							+ c.getValue());
					CookieSyncManager.getInstance().sync();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTitleBar.setTitleTxt(title);
		// Without sharing, no listener is registered and the right button is hidden, so
		// onRightClick cannot be reached.
		if (hasShare) {
			mTitleBar.setOnTitleBarClickListener(this);
		} else {
			mTitleBar.getmBtnRight().setVisibility(View.GONE);
		}
		Log.i("http", url);
		mWebContent.loadUrl(url);
		mWebContent.setWebChromeClient(new ImageWebChromeClient() {
			// Shows the page's own title in the bar; the parameter shadows the field, so sharing
			// still uses the Intent's title.
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitleBar.setTitleTxt(title);
			};

		});

		mWebContent.setWebViewClient(new WebViewClient() {
			// Loads the link itself and returns true, so every navigation stays inside this
			// WebView instead of opening another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};

			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// evaluateJavascript exists only from API 19; older versions run the same script
				// as a javascript: URL. The returned value is ignored either way.
				if (android.os.Build.VERSION.SDK_INT < 19) {
					mWebContent.loadUrl("javascript:document.getElementById(\"js_pc_qr_code\").style.display=\"none\"");
				} else {
					mWebContent
							.evaluateJavascript(
									"document.getElementById(\"js_pc_qr_code\").style.display=\"none\"",
									new ValueCallback<String>() {

										@Override
										public void onReceiveValue(String value) {

										}

									});
				}

				// Runs after every page load, not only the first; later calls just set the same
				// visibility again.
				hidePro();
			}
		});

		mWebContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The hit test describes the element under the long press. Only the three image
				// types open the dialog, and returning true consumes every long press.
				final WebView.HitTestResult htr = ((WebView) v).getHitTestResult();
				if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
						|| htr.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) { // 如果是图片类型或者是带有图片链接的类型
					Log.e("http", "保存这个图片！" + htr.getExtra().toString());
					// For these hit types, the extra holds the image's URL.
					final String uri = htr.getExtra().toString();
					final BaseDialog dialog = BaseDialog.getDialog(context,
							"保存图片", "确认保存图片", "确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// The throwaway ImageView only serves as ImageLoader's target;
									// what gets saved is the bitmap handed to onLoadingComplete.
									ImageView img = new ImageView(context);
									ImageLoader.getInstance().displayImage(
											uri, img,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													// A completed load with no bitmap is reported to the
													// user as a failed save.
													if (loadedImage != null) {
														FileUtils
																.getInstance(
																		context)
																.saveBitmap2System(
																		context,
																		loadedImage);
														showShortToast("保存图片成功！");
														Log.i("http", "保存图片成功！");
													} else {
														showShortToast("保存图片失败！");
														Log.i("http", "保存图片失败！");
													}

												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
													showShortToast("保存图片失败！");
													Log.i("http", "保存图片失败！");
												}
											});

									// The dialog closes at once; loading and saving go on
									// asynchronously and report the outcome through a toast.
									dialog.dismiss();
								}
							}, "取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
				return true;
			}
		});
	}

	/**
	 * Provides the openFileChooser overloads that the WebView calls by name for file inputs; all
	 * of them route to the two-argument form. acceptType and capture are not used, and the chooser
	 * always asks for any type.
	 */
	private class ImageWebChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i,
						"File Chooser"), FILECHOOSER_RESULTCODE);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}

	protected void hidePro() {
		mWebContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing Intent or a result other than RESULT_OK delivers null, which still releases
		// the WebView's pending input; clearing the field lets the next chooser open.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onLeftClick() {
	}

	@Override
	public void onRightClick() {
		// Initialises ShareSDK on each tap. The title serves as both title and text, the URL as
		// both title link and link, and headUrl as the image.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_logo, getString(R.string.app_name));
		oks.setTitle(title);
		oks.setText(title);
		oks.setTitleUrl(url);
		oks.setImageUrl(headUrl);

		oks.setUrl(url);
		oks.setSilent(true);
		oks.setDialogMode();
		// 执行分享
		oks.show(context);
	}

	@Override
	public void onClick(View v) {
		// View ids 1001 to 1004 map to back (only when history exists), forward, reload and
		// closing the screen; any other id does nothing.
		switch (v.getId()) {
		case 1001:
			if (mWebContent.canGoBack()) {
				mWebContent.goBack();
			}
			break;
		case 1002:
			mWebContent.goForward();

			break;
		case 1003:
			mWebContent.reload();
			break;
		case 1004:
			finish();
			break;
		default:
			break;
		}

	}
}
