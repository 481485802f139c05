/*
 * Base callback for requests whose response body arrives as raw bytes. HttpHelper.getData and
 * getDataByUrl pass the bytes to recvData and read isCache to decide whether to serve a stored
 * copy and save new responses.
 */
package com.ng.mp.laoa.net;

import android.content.Context;

public abstract class HttpBinaryDataHandler extends HttpDataHandler{
	/**
	 * Defaults to false, so a handler built with the one-argument constructor always goes to the
	 * network.
	 */
	private boolean isCache = false;
	public HttpBinaryDataHandler(Context context) {
		super(context);
	}
	public HttpBinaryDataHandler(Context context,boolean isCache) {
		super(context);
		this.isCache = isCache;
	}
	public abstract void recvData(byte[] data,Object backCode);

	@Override
	public void onFailure(String content, Throwable error) {
		
	}

	@Override
	public void onFinish() {
		
	}
	public boolean isCache() {
		return isCache;
	}
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	

}
