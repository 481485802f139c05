/*
 * A single shared asynchronous HTTP client posts or gets data on the app's behalf and routes each
 * response to one of three handler families: JSON, text or bytes. Every request shares one
 * persistent cookie store, which keeps the login session. JSON responses are checked for a return
 * code that forces the user back to login before the handler sees the data. Byte requests can be
 * answered from, and saved to, a local file cache keyed by the request. Callers must have created
 * the singleton with a real Context before anything calls getInstance(null).
 */
package com.ng.mp.laoa.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ng.mp.laoa.define.ServerConfig;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Lazily built by getInstance and never replaced, so the client, thread pool and cookie store
	 * live for the whole process.
	 */
	private static HttpHelper instance = null;
	private AsyncHttpClient httpClient = null;
	private PersistentCookieStore myCookieStore = null;
	private HttpHelper(Context context){
		// Each request gets its own context over the shared one (which holds the cookie store): in one
		// context, concurrent requests see each other's connection and fail when that is released.
		httpClient = new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
					Context context) {
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
						contentType, responseHandler, context);
			}
		};
		// The timeout is in milliseconds, so 20*1000 gives 20 seconds.
		httpClient.setTimeout(20*1000);
		myCookieStore = new PersistentCookieStore(context);
		// A cached pool creates threads as concurrent requests need them and reuses idle ones, so
		// parallel uploads don't queue behind each other.
		httpClient.setThreadPool(Executors.newCachedThreadPool());
		// Attaching the persistent store here is what lets the APICommon cookie helpers read and
		// clear the session that requests use.
		httpClient.setCookieStore(myCookieStore);
		httpClient.addHeader("Content-Type", "text/html; charset=UTF-8");
		// Uses the JVM proxy settings when present; Integer.getInteger falls back to port 80 when
		// http.proxyPort is unset or not an integer.
		if (System.getProperty("http.proxyHost") != null)
			httpClient.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
	}
	/**
	 * Only the first call's Context is used, to build the cookie store; later calls ignore their
	 * argument, which is why getInstance(null) works once the instance exists.
	 */
	public static HttpHelper getInstance(Context context){
		if(instance==null)
			instance = new HttpHelper(context);
		return instance;
	}
	public void postUrl(HttpJsonDataHandler handler,Object backCode,String url){
		postUrl(handler,backCode, url,null);
	}
	public void postUrl(final HttpJsonDataHandler handler,final Object backCode,String url,RequestParams params) {
		RequestParams rp = null;
		if(params==null)
			rp = new RequestParams();
		else rp = params;
		final String fullUrl = "http://server.example"+url;
		// Parameters are not logged, as they may carry login credentials
		Log.d("myhttp","post:"+fullUrl);
		httpClient.post(fullUrl, rp, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Handlers are optional here: a null handler just drops the callbacks.
				if(handler!=null)
					handler.onFailure(responseString, throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("myhttp","recv:"+response.toString());
				if (handler!=null){
					try {
						// If the return code is one of the reconnection states, the login screen
						// is opened and the session is torn down. recvData is still called
						// afterwards, so handlers see the response even when the session has
						// ended.
						int ret = BeJsonUtil.getRet(response);
						if (ServerConfig.reconnectionStateList.contains(ret)) {
							Intent intent = new Intent(handler.getContext(),LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							handler.getContext().startActivity(intent);
							// logout runs after startActivity and clears the user, the cookies and
							// the push alias.
							APICommon.logout(handler.getContext());
						}
						handler.recvData(response,backCode);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				// A JSON error body is dropped; the handler gets an empty string plus the
				// throwable.
				if(handler!=null)
					handler.onFailure("", throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(handler!=null)
					handler.onFailure("", throwable);
			}
			@Override
			public void onFinish() {
				if(handler!=null)
					handler.onFinish();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
	/**
	 * Sends to a fixed upload endpoint and reads the reply as text. handler is used without a null
	 * check, and onFinish is never forwarded to it. If the file can't be opened, the error is
	 * printed and the request is still posted without the file part.
	 */
	public void uploadData(final HttpStringDataHandler handler,final Object backCode,File file){
		Log.d("myhttp","uploadFile:"+file.getName());
		RequestParams params = new RequestParams();
		try {
			params.put("file", file,file.getName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		httpClient.post("http://server.example/u/upload", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						handler.recvData(responseString, backCode);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.onFailure(responseString, throwable);
					};
				});
	}
	/**
	 * Unlike postUrl, url is used exactly as given, so it must already be absolute. Responses go
	 * through the same reconnection check and the same exception handling as the JSON postUrl.
	 */
	public void uploadDataByUrl(final HttpJsonDataHandler handler,final Object backCode,File file,String url){
		Log.d("myhttp","uploadFile:"+file.getName());
		RequestParams params = new RequestParams();
		try {
			params.put("file", file,file.getName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		httpClient.post(url, params,
				new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(handler!=null)
					handler.onFailure(responseString, throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("myhttp","recv:"+response.toString());
				if (handler!=null){
					try {
						int ret = BeJsonUtil.getRet(response);
						if (ServerConfig.reconnectionStateList.contains(ret)) {
							Intent intent = new Intent(handler.getContext(),LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							handler.getContext().startActivity(intent);
							APICommon.logout(handler.getContext());
						}
						handler.recvData(response,backCode);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if(handler!=null)
					handler.onFailure("", throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(handler!=null)
					handler.onFailure("", throwable);
			}
			@Override
			public void onFinish() {
				if(handler!=null)
					handler.onFinish();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
	
	/**
	 * Shorthand for getData with empty parameters, so the cache key is just the full URL plus the
	 * text of empty params.
	 */
	public void getData(HttpBinaryDataHandler handler,Object backCode,String url){
		getData(handler,backCode,url,new RequestParams());
	}
	/**
	 * The cache key comes from the url alone. On a cache hit, recvData runs at once on the calling
	 * thread, no request is made and onFinish is never called. A failed read, or an empty file,
	 * falls through to the network.
	 */
	public void getDataByUrl(final HttpBinaryDataHandler handler,final Object backCode,String url){
		final FileUtils fileUtils = FileUtils.getInstance(handler.getContext());
		final String fileName = fileUtils.getFileName(url);
		if (handler.isCache()) {
			try {
				byte[] data = fileUtils.getBytes(fileName);
				if (data!=null&&data.length!=0) {
					handler.recvData(data, backCode);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		httpClient.get(url, new DataAsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The bytes are saved before they are delivered. A save failure is only printed,
				// and the handler still receives the data.
				if (handler.isCache()) {
					try {
						fileUtils.saveBytes(responseBody, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				handler.recvData(responseBody, backCode);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure body is echoed to stdout and also passed to the handler as a String
				// decoded with the platform charset.
				if (responseBody!=null) {
					System.out.println(new String(responseBody));
				}
				handler.onFailure(responseBody!=null?new String(responseBody):"", error);
			}
			@Override
			public void onFinish() {
				handler.onFinish();
			}
		});
	}
	/**
	 * Despite the name, this sends a POST. Including rp.toString() in the cache key gives
	 * different parameter sets different cache files, so page 1 and page 2 of the same path don't
	 * overwrite each other.
	 */
	public void getData(final HttpBinaryDataHandler handler,final Object backCode,String url,RequestParams params){
		RequestParams rp = null;
		if(params==null)
			rp = new RequestParams();
		else rp = params;
		final String fullUrl = "http://server.example"+url;
		final FileUtils fileUtils = FileUtils.getInstance(handler.getContext());
		final String fileName = fileUtils.getFileName(fullUrl+rp.toString());
		if (handler.isCache()) {
			try {
				byte[] data = fileUtils.getBytes(fileName);
				if (data!=null&&data.length!=0) {
					handler.recvData(data, backCode);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The log shows the full URL and the params text run together, matching the string the
		// cache key is built from.
		Log.d("myhttp","post:"+fullUrl+rp.toString());
		httpClient.post(fullUrl, rp, new DataAsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (handler.isCache()) {
					try {
						fileUtils.saveBytes(responseBody, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				handler.recvData(responseBody, backCode);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.onFailure(responseBody!=null?new String(responseBody):"", error);
			}
			@Override
			public void onFinish() {
				handler.onFinish();
			}
		});
	}
	/**
	 * Shared with APICommon, which reads named cookies from it and clears it on logout.
	 */
	public PersistentCookieStore getCookieStore() {
		return myCookieStore;
	}
	public AsyncHttpClient getHttpClient() {
		return httpClient;
	}
	/**
	 * A text-response variant of postUrl. Overload resolution on the handler's declared type picks
	 * this one, for example when APIArticle.upload passes an HttpStringDataHandler. There is no
	 * reconnection check here; the raw body goes straight to recvData.
	 */
	public void postUrl(final HttpStringDataHandler handler,final Object backCode,String url,RequestParams params) {
		RequestParams rp = null;
		if(params==null)
			rp = new RequestParams();
		else rp = params;
		final String fullUrl = "http://server.example"+url;
		Log.d("myhttp","post:"+fullUrl+"?"+rp.toString());
		httpClient.post(fullUrl, rp, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(handler!=null)handler.onFailure(responseString, throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d("myhttp","recv:"+responseString);
				if (handler!=null)
					handler.recvData(responseString,backCode);
			}
			@Override
			public void onFinish() {
				// The library's own finish bookkeeping runs first, and only then is the handler
				// told.
				super.onFinish();
				if(handler!=null)
					handler.onFinish();
				}
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
}
