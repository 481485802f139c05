/*
 * Base callback for text responses. Subclasses must implement recvData, while failure and finish
 * do nothing by default.
 */
package com.ng.mp.laoa.net;

import android.content.Context;

public abstract class HttpStringDataHandler extends HttpDataHandler{
	public HttpStringDataHandler(Context context) {
		super(context);
	}
	
	public abstract void recvData(String json,Object backCode);
	
	@Override
	public void onFailure(String content,Throwable error) {
	}

	@Override
	public void onFinish() {
		
	}
	
}
