/*
 * Hosts a web-based article editor in a WebView and returns the edited HTML to the caller.
 * onCreate copies the app's HTTP cookies into the WebView, loads the editor page and exposes this
 * activity to the page's script as "wst". Through that bridge the page can pull the starting text
 * with setContent and hand back a result with startFunction. The right title-bar button asks the
 * page for its content, and image pickers the page opens go through the system chooser and
 * onActivityResult. Results carry result code CODE_EDITARTICLECONTENT with the HTML under
 * KEY_CONTENT.
 */
package com.ng.mp.laoa.ui.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.widget.TitleBar;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EditArticleContentActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener {
	public static final int CODE_EDITARTICLECONTENT = 2012;
	public static final String KEY_CONTENT = "KEY_CONTENT";
	private TitleBar titleBar;
	private WebView mWebContent;
	private String content;
	private FrameLayout mProgressBar;

	private final static int FILECHOOSER_RESULTCODE = 0;
	/**
	 * Holds the page's pending file callback. While it is set, further chooser requests are
	 * ignored; onActivityResult answers it and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private class ImageWebChromeClient extends WebChromeClient {

		/**
		 * These overloads are not overrides but plain methods, and all of them funnel into the
		 * two-argument form.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// The accept type is not used: the chooser always asks for images.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				EditArticleContentActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			this.openFileChooser(uploadMsg, "");
		}

		// Android 5.0 and later ask here instead: the picked file goes back as an array
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			this.openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					// A cancelled pick arrives as null and is passed on as null rather than as an
					// empty array.
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			}, "");
			// Returning true claims the request, so the callback must later be answered through
			// onActivityResult.
			return true;
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_article_content);

		content = this.getIntent().getStringExtra(KEY_CONTENT);
		findView();
		// The page stays hidden behind the progress frame until onPageFinished calls hidePro.
		mWebContent.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		titleBar.setOnTitleBarClickListener(this);

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		List<Cookie> cookies = HttpHelper.getInstance(context).getCookieStore()
				.getCookies();
		try {
			// Copies every cookie from the app's HTTP client store into the WebView's cookie jar
			// under its domain, so page requests carry the same session; sync then pushes them
			// out.
			for (Cookie cookie : cookies) {
				cookieManager.setCookie(cookie.getDomain(),
						cookie.getName() + "=" + cookie.getValue());
			}
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.setWebChromeClient(new ImageWebChromeClient());
		mWebContent.loadUrl("https://editor.example/userpage/createArticleContent");
		// Page script can call this activity's @JavascriptInterface methods through the name wst.
		mWebContent.addJavascriptInterface(this, "wst");
		mWebContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hidePro();
			}

		});
	}

	protected void hidePro() {
		mWebContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void findView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		mWebContent = (WebView) findViewById(R.id.webView);
		mProgressBar = (FrameLayout) findViewById(R.id.player_progressBar);
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onLeftClick() {

	}

	@SuppressLint("NewApi")
	@Override
	public void onRightClick() {
		// Below API 19 the function runs through a javascript: URL and no value comes back here;
		// on that path startFunction is the way the page can set the result and finish the
		// activity.
		if (Build.VERSION.SDK_INT < 19) {
			mWebContent.loadUrl("javascript:javacalljs()");
		} else {
			mWebContent.evaluateJavascript("javacalljs()", new ValueCallback<String>() {

				@Override
				public void onReceiveValue(String value) {
					// the page's value comes JSON-encoded: take the string it stands for
					try {
						// evaluateJavascript hands back a JSON-encoded result, so "\"<p>a</p>\""
						// decodes to <p>a</p>; a value that is not a string, or cannot be parsed,
						// is passed on as received.
						Object html = new JSONTokener(value).nextValue();
						if (html instanceof String)
							value = (String) html;
					} catch (JSONException e) {
					}
					Intent data = new Intent();
					data.putExtra(EditArticleContentActivity.KEY_CONTENT, value);
					EditArticleContentActivity.this.setResult(CODE_EDITARTICLECONTENT,
							data);
					finish();
				}

			});
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
	    if(requestCode== FILECHOOSER_RESULTCODE)  
	    {	
	        if (null == mUploadMessage)  
	            return; 
	        Uri result = null;
	        // The result stays null on cancel or when no data came back. The callback is then
	        // cleared so the next chooser can open.
	        if(!(data==null||resultCode != RESULT_OK)){
	        	result = data.getData();
	        }
	        mUploadMessage.onReceiveValue(result);   
	        mUploadMessage = null; 
	    }  
	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	public void setContent() {
		// Nothing is pushed to the page when there is no starting content.
		if (content == null || content.length() == 0)
			return;
		if (Build.VERSION.SDK_INT < 19) {
			// JSONObject.quote turns the content into a quoted, escaped string literal, so quotes
			// and newlines in it cannot break the script call.
			mWebContent.loadUrl("javascript:setContent(" + JSONObject.quote(content) + ")");
		} else {
			// Bridge calls arrive on a thread other than the UI thread, while WebView methods such
			// as evaluateJavascript belong on the view's thread, so the call is posted there.
			mWebContent.post(new Runnable() {

				@Override
				public void run() {
					mWebContent.evaluateJavascript("setContent(" + JSONObject.quote(content) + ")",
							new ValueCallback<String>() {

								@Override
								public void onReceiveValue(String value) {
								}

							});
				}
			});

		}

	}

	@JavascriptInterface
	public void startFunction(String value) {
		// Uses the same result shape as the right-button path: the HTML under KEY_CONTENT with
		// result code CODE_EDITARTICLECONTENT.
		Intent data = new Intent();
		data.putExtra(EditArticleContentActivity.KEY_CONTENT, value);
		EditArticleContentActivity.this.setResult(CODE_EDITARTICLECONTENT,
				data);
		finish();
	}

}
