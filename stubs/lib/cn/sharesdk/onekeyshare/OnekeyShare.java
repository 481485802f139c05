// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (shipped as source in the SDK zip, served nowhere).
// No sharing service is to be had: show() hands title, text and link to the platform's ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String titleUrl;
	private String url;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	/**
	 * Ignored here, so no image is shared; OnekeyShare attaches it to the share.
	 */
	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Ignored here; OnekeyShare's silent mode shares without its edit page.
	 */
	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void show(Context context) {
		String link = url != null ? url : titleUrl;
		String body = text == null ? "" : text;
		// The link is added unless the text already carries it.
		if (link != null && !body.contains(link)) {
			body = body.length() == 0 ? link : body + " " + link;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
