/*
 * Edits one ArticleMultiItem page: title, author, digest, source URL, a cover picture with a
 * show-cover switch, and HTML content rendered in a WebView. The model comes from the
 * "articleMultiItem" argument or starts blank, is replaced from saved state on re-creation, and
 * fillValue writes view input back into it. Content changes only through
 * EditArticleContentActivity; its result is pushed into the page through a setContent JavaScript
 * call. A cover is picked from the gallery, cropped when large, previewed at once and uploaded,
 * and the upload reply sets the cover and file_id. getArticleEditModel refreshes the model from
 * the views first, so the host activity reads current input.
 */
package com.ng.mp.laoa.ui.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.net.HttpStringDataHandler;
import com.ng.mp.laoa.net.api.APIArticle;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.PhotoUtils;
import com.ng.mp.laoa.widget.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class ArticleManagerFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Saved-state key, distinct from the "articleMultiItem" argument key that also carries the
	 * model.
	 */
	private static final String KEY_ARTICLEEDITMODEL = "articleEditModel";
	private ImageView mBtnSelectImage = null;
	private TextView mTxtAuthor = null;
	private TextView mTxtSummary = null;
	private TextView mTxtTitle = null;
	private TextView mTxtUrl = null;
	private WebView mWebContent;
	private TextView mBtnSelectImage2;
	private TextView mBtnEdit;
	private ArticleMultiItem articleEditModel = new ArticleMultiItem();
	private SwitchButton mSwitch;

	/**
	 * Carries no item, so onCreate falls back to a blank model.
	 */
	public static ArticleManagerFragment newInstance() {
		ArticleManagerFragment fragment = new ArticleManagerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The item goes in under "articleMultiItem", the key onCreate and fillValue read.
	 */
	public static ArticleManagerFragment newInstance(ArticleMultiItem sendModel) {
		ArticleManagerFragment fragment = new ArticleManagerFragment();
		Bundle args = new Bundle();
		args.putParcelable("articleMultiItem", sendModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		articleEditModel = getArguments().getParcelable("articleMultiItem");
		if (articleEditModel == null) {
			articleEditModel = new ArticleMultiItem();
		}
		// On re-creation the saved model wins, but if the argument copy has a cover and the saved
		// copy has none, that cover is carried over.
		if (savedInstanceState != null) {
			String tempThumbUrl = articleEditModel.getCover();
			articleEditModel = savedInstanceState
					.getParcelable(KEY_ARTICLEEDITMODEL);
			if (tempThumbUrl != null && articleEditModel.getCover() == null) {
				articleEditModel.setCover(tempThumbUrl);
			}
		}
		// Covers a saved state that held no model.
		if (articleEditModel == null)
			articleEditModel = new ArticleMultiItem();
		// Html.fromHtml turns the stored HTML-escaped fields into plain text, once: a saved model
		// is already un-escaped.
		if (savedInstanceState == null) {
			articleEditModel
					.setAuthor(Html.fromHtml(articleEditModel.getAuthor())
							.toString());
			articleEditModel.setContent(Html.fromHtml(articleEditModel.getContent())
					.toString());
			articleEditModel
					.setDigest(Html.fromHtml(articleEditModel.getDigest())
							.toString());
			articleEditModel.setTitle(Html.fromHtml(articleEditModel.getTitle())
					.toString());
			articleEditModel.setSource_url(Html.fromHtml(
					articleEditModel.getSource_url()).toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_material_manager,
				container, false);

		findView(rootView);

		// initView starts loading the bundled page, and initData installs the WebViewClient whose
		// onPageFinished hands the content to that page.
		initView();
		initData();

		mBtnSelectImage.setOnClickListener(this);
		mBtnSelectImage2.setOnClickListener(this);
		mBtnEdit.setOnClickListener(this);
		return rootView;
	}

	@Override
	protected void findView(View rootView) {
		mBtnSelectImage = (ImageView) rootView
				.findViewById(R.id.btn_select_image);
		mTxtAuthor = (TextView) rootView.findViewById(R.id.txt_author);
		mTxtSummary = (TextView) rootView.findViewById(R.id.txt_summary);
		mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
		mTxtUrl = (TextView) rootView.findViewById(R.id.txt_url);
		mWebContent = (WebView) rootView.findViewById(R.id.webView);
		mBtnSelectImage2 = (TextView) rootView
				.findViewById(R.id.btn_select_image2);
		mBtnEdit = (TextView) rootView.findViewById(R.id.btn_edit);
		mSwitch = (SwitchButton) rootView.findViewById(R.id.switch_on);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// JavaScript is needed because content is set by calling setContent in the loaded page.
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mWebContent.loadUrl("file:///android_asset/content.html");
	}

	@SuppressLint("NewApi")
	private void initData() {
		// Turns data-src attributes that point at one http image host into plain src attributes on
		// an https host; the rewritten content is also what is later saved.
		articleEditModel.setContent(articleEditModel.getContent().replaceAll(
				"data-src=\"http://mmbiz.qpic.cn/", "src=\"https://mmbiz.qlogo.cn/"));
		mTxtAuthor.setText(articleEditModel.getAuthor());
		mTxtSummary.setText(articleEditModel.getDigest());
		mTxtTitle.setText(articleEditModel.getTitle());
		mTxtUrl.setText(articleEditModel.getSource_url());
		if (articleEditModel.getContent() == null) {
			articleEditModel.setContent("");
		}
		mWebContent.setWebChromeClient(new WebChromeClient() {
		});
		mWebContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Content is sent only after the page finishes loading, so that its setContent
				// function exists; evaluateJavascript needs API 19, and older devices use a
				// javascript: URL.
				super.onPageFinished(view, url);
				// content is passed as a quoted JS string literal
				if (Build.VERSION.SDK_INT < 19) {
					mWebContent.loadUrl("javascript:setContent("
							+ JSONObject.quote(articleEditModel.getContent()) + ")");
				} else {
					mWebContent.evaluateJavascript(
							"setContent(" + JSONObject.quote(articleEditModel.getContent())
									+ ")", null);
				}
			}
		});

		// Only show_cover_pic 1 turns the switch on; any other value leaves it off.
		if (articleEditModel.getShow_cover_pic() == 1) {
			mSwitch.setChecked(true);
		} else {
			mSwitch.setChecked(false);
		}
		// Without a cover, the select-image view keeps its layout image.
		if (articleEditModel != null && articleEditModel.getCover() != null
				&& articleEditModel.getCover().length() != 0) {
			ImageLoader.getInstance().displayImage(articleEditModel.getCover(),
					mBtnSelectImage, Config.options2,
					AnimateFirstDisplayListener.getInstance());
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PhotoUtils.CODE_GALLERY: // 相册
			// A cancelled pick or a result without a URI does nothing.
			if (data == null || resultCode != Activity.RESULT_OK
					|| data.getData() == null)
				break;
			String path = "";
			if (!FileUtils.isSdcardExist()) {
				Toast.makeText(getActivity(), "SD卡不可用,请检查", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			Uri uri = data.getData();

			// The picked URI is resolved to a file path through the MediaStore DATA column.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().getContentResolver().query(uri, proj,
					null, null, null);

			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					path = cursor.getString(column_index);
					Bitmap bitmap = PhotoUtils.getBitmapFromFile(path);
					// A large picture goes to cropping first. Its result comes back as request
					// code CODE_CROP, and the break skips uploading the original.
					if (PhotoUtils.bitmapIsLarge(bitmap)) {
						// Closed here because the break skips the shared close below.
						cursor.close();
						PhotoUtils.cropPhoto(getActivity(),
								ArticleManagerFragment.this, path);
						break;
					}
					if (path != null) {
						uploadImage(path);
					}

				}
				cursor.close();
			} else {
				showShortToast("读取图片失败！");
			}
			break;
		// The cropped file's path comes back in the "path" extra; files of 2 MB (2,097,152 bytes)
		// or more are rejected.
		case PhotoUtils.CODE_CROP: // 裁剪
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			String iconpathString = data.getStringExtra("path");
			if (iconpathString != null) {

				File tempFile = new File(iconpathString);
				if (tempFile.length() < 2 * 1024 * 1024) {
					uploadImage(iconpathString);
				} else {
					showShortToast("图片文件不得大于2m");
				}
			}
			break;
		case EditArticleContentActivity.CODE_EDITARTICLECONTENT:
			if (data == null) {
				return;
			}
			// The editor returns its HTML under the same KEY_CONTENT key the request sent, and it
			// updates both the WebView and the model.
			String content = data.getStringExtra("KEY_CONTENT");
			if (content == null) {
				return;
			}
			if (Build.VERSION.SDK_INT < 19) {
				mWebContent.loadUrl("javascript:setContent(" + JSONObject.quote(content) + ")");
			} else {
				mWebContent.evaluateJavascript("setContent(" + JSONObject.quote(content) + ")",
						null);
			}
			articleEditModel.setContent(content);
			break;
		default:
			break;
		}
	}

	/**
	 * Files under 2 MB are previewed from local storage right away, before the upload answers, so
	 * the preview shows even if the upload then fails.
	 */
	private void uploadImage(String tmpPath) {
		File file = new File(tmpPath);
		if (file.length() < 2 * 1024 * 1024) {
			ImageLoader.getInstance().displayImage("file://" + tmpPath,
					mBtnSelectImage, Config.options2,
					AnimateFirstDisplayListener.getInstance());
			APIArticle.upload(new File(tmpPath), new HttpStringDataHandler(
					getActivity()) {
				@Override
				public void recvData(String recv, Object backCode) {
					// "-1" means the upload failed, told as onFailure tells it. Any other reply is
					// stored as the cover URL, and the number after "file_id=" becomes file_id; for
					// "...file_id=42" that is 42. If the key is missing, indexOf gives -1, so parsing
					// starts at offset 7. A parse failure is caught, and the cover stays set.
					if (!recv.equals("-1")) {
						articleEditModel.setCover(recv);
						try {
							String key = "file_id=";
							String temp = recv.substring(recv.indexOf(key)
									+ key.length());
							articleEditModel.setFile_id(Integer.valueOf(temp));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (StringIndexOutOfBoundsException e) {
							e.printStackTrace();
						}

					} else {
						showShortToast("上传图片失败！");
					}
				}

				@Override
				public void onFailure(String content, Throwable error) {
					super.onFailure(content, error);
					showShortToast("上传图片失败！");
				}

				@Override
				public void onFinish() {

				}
			});
		} else {
			showShortToast("图片文件不得大于2m");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// fillValue runs first so unsaved view input reaches both bundles; the arguments are
		// updated too, so fillValue's no-view fallback later returns this latest model.
		fillValue();
		getArguments().putParcelable("articleMultiItem", articleEditModel);
		outState.putParcelable(KEY_ARTICLEEDITMODEL, articleEditModel);
	}

	private void fillValue() {
		// The views are read while they exist, also in onSaveInstanceState after onPause.
		// Otherwise the copy last stored in the arguments is used. Content is never read from a
		// view here.
		if (getView() != null) {
			articleEditModel.setTitle(mTxtTitle.getText().toString().trim());
			articleEditModel.setAuthor(mTxtAuthor.getText().toString().trim());
			articleEditModel.setSource_url(mTxtUrl.getText().toString().trim());
			articleEditModel
					.setDigest(mTxtSummary.getText().toString().trim());
			if (mSwitch.isChecked()) {
				articleEditModel.setShow_cover_pic(1);
			} else {
				articleEditModel.setShow_cover_pic(0);
			}
		} else {
			// The argument copy replaces the model only when it is non-null.
			ArticleMultiItem temp = getArguments()
					.getParcelable("articleMultiItem");
			if (temp != null) {
				articleEditModel = temp;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both image controls start photo selection through PhotoUtils, with this fragment
		// receiving the result.
		case R.id.btn_select_image:
		case R.id.btn_select_image2:
			PhotoUtils.selectPhoto(this);
			break;
		case R.id.btn_edit:
			Intent intent = new Intent(getActivity(),
					EditArticleContentActivity.class);
			// Passes the current content to the editor, whose reply arrives under
			// CODE_EDITARTICLECONTENT.
			intent.putExtra("KEY_CONTENT", articleEditModel.getContent());
			startActivityForResult(intent, EditArticleContentActivity.CODE_EDITARTICLECONTENT);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the live model, not a copy, so the seq the activity sets while saving lands on this
	 * fragment's model.
	 */
	public ArticleMultiItem getArticleEditModel() {
		fillValue();
		return articleEditModel;
	}
}
