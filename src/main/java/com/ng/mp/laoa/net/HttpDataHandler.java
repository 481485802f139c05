/*
 * Abstract callback for network requests. Subclasses supply the failure and finish handlers, and
 * the Context passed at construction is exposed through getContext.
 */
package com.ng.mp.laoa.net;

import android.content.Context;

/**
 * 网络请求回调的基类，context 决定使用的 HttpHelper 实例
 */
public abstract class HttpDataHandler {
	private Context context;

	public HttpDataHandler(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void onFailure(String content, Throwable error);

	public abstract void onFinish();

}
