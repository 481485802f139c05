package com.ng.mp.laoa.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.net.HttpJsonDataHandler;

public class APICount {
	/**
	 * No parameters: the two-argument postUrl sends an empty RequestParams.
	 */
	public static void getUserCount(HttpJsonDataHandler handler){
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,null,
				"/count/getUserCount");
	}
	public static void getUserAttrCount(HttpJsonDataHandler handler){
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,null,
				"/count/getUserAttrCount");
	}
	/**
	 * The three ints are sent as decimal strings, so pageSize 20, pageIndex 1 and type 0 become
	 * "20", "1" and "0".
	 */
	public static void getRank(int pageSize,int pageIndex,int type,HttpJsonDataHandler handler){
		RequestParams rp = new RequestParams();
		rp.add("pageSize", pageSize+"");
		rp.add("pageIndex", pageIndex+"");
		rp.add("type", type+"");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,null,
				"/ranking/get", rp);
	}
	/**
	 * 微信，文章分析
	 */
	public static void getArticleAnaly(int page_index,HttpJsonDataHandler handler){
		// Only the page index is sent; the page size is left to the server.
		RequestParams rp = new RequestParams();
		rp.add("page_index", page_index+"");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,null,
				"/count/getArticleAnaly", rp);
	}
}
