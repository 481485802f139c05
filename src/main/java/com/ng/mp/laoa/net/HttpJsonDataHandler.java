/*
 * Default callback for JSON responses from HttpHelper. Every method is an empty no-op, so callers
 * override only what they need. recvData may throw the listed checked exceptions, which HttpHelper
 * catches and prints.
 */
package com.ng.mp.laoa.net;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonDataHandler extends HttpDataHandler{

	public HttpJsonDataHandler(Context context) {
		super(context);
	}

	public void recvData(JSONObject json,Object backCode) throws JSONException, JsonParseException, JsonMappingException, IOException{
		
	}

	@Override
	public void onFailure(String content, Throwable error) {
		
	}

	@Override
	public void onFinish() {
		
	}
	

}
