/*
 * Runs the upgrade flow for an AppVersion. update shows a prompt; its confirm button dismisses it
 * and calls download, which shows a progress dialog the user cannot cancel and fetches the package
 * on a background thread. On success install is posted to the main thread; on failure the partial
 * file is deleted, a toast is shown and the OnCancelListener is called, as it is when the prompt
 * is declined. All UI work goes through mHandler on the main looper, and mProgressDialog is shared
 * by download, save and the posted runnables.
 */
package com.ng.mp.laoa.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.model.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: 提示对话框 -> 下载安装包(显示进度) -> 打开系统安装界面。
 * 用户选择以后再说或下载失败时回调 OnCancelListener。
 */
public class UpdateManager {
	private Context mContext;
	private OnCancelListener mOnCancelListener;
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.mOnCancelListener = onCancelListener;
	}

	public void update(final AppVersion appVersion) {
		BaseDialog dialog = BaseDialog.getDialog(mContext, "发现新版本 V" + appVersion.getVid(),
				appVersion.getVcontent(), "立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dismiss rather than cancel, so the OnCancelListener set below does not
						// fire when the user accepts.
						dialog.dismiss();
						download(appVersion);
					}
				}, "以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Fires for the later button and for any other cancel of the dialog, telling the caller
		// the update was declined.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
		dialog.show();
	}

	private void cancel() {
		if (mOnCancelListener != null)
			mOnCancelListener.onCancel();
	}

	private void download(AppVersion appVersion) {
		final String url = appVersion.getVlinkUrl();
		if (url == null || url.length() == 0) {
			failed();
			return;
		}
		// Named by version id, such as laoa_2.1.apk in the storage directory; a file with the same
		// name from an earlier download is overwritten.
		final File apk = new File(FileUtils.getInstance(mContext).getStorageDirectory(), "laoa_" + appVersion.getVid() + ".apk");
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载新版本...");
		// Cannot be cancelled, so the user cannot close it while the thread is still posting
		// progress to it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					save(url, apk);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							install(apk);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// Removes the partial download so a truncated package is not left in the
					// storage directory.
					apk.delete();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							failed();
						}
					});
				}
			}
		}.start();
	}

	private void save(String url, File apk) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		try {
			// Any status other than 200 becomes an IOException, so download takes its failure
			// path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			// This is -1 when the server sends no length; progress then stays -1 for the whole
			// download.
			final int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int len;
				int count = 0;
				int last = -1;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					// count * 100L is computed as a long because count * 100 would overflow an int
					// past about 21 MB; 5,000,000 of 20,000,000 bytes gives 25.
					final int progress = total > 0 ? (int) (count * 100L / total) : -1;
					// Posts only when the whole percent changes, so at most about 101 updates
					// reach the main thread instead of one per 8 KB chunk.
					if (progress != last) {
						last = progress;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		// 安装程序需要能读取该文件
		apk.setReadable(true, false);
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The context may not be an Activity, and such a context needs a new task to start the
		// installer.
		mContext.startActivity(intent);
	}

	private void failed() {
		Toast.makeText(mContext, "下载新版本失败", Toast.LENGTH_SHORT).show();
		cancel();
	}

	public interface OnCancelListener {
		public void onCancel();
	}
}
