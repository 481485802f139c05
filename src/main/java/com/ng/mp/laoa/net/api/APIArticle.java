/*
 * Builds the form parameters for article listing, lookup, deletion, saving and HTML upload, then
 * sends each through the shared HttpHelper. The handler's Context is what gets the singleton.
 */
package com.ng.mp.laoa.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.HttpStringDataHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class APIArticle {
	/**
	 * type is passed as the backCode, not as a request parameter, so one handler can tell which
	 * list a response belongs to.
	 */
	public static void getArticles(int page_index,int page_total,int type,HttpJsonDataHandler handler){
		RequestParams rp = new RequestParams();
		rp.add("page_total", page_total+"");
		rp.add("page_index", page_index+"");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,type,
				"/article/list", rp);
	}
	
	public static void deleteArticle(String app_msg_id,HttpJsonDataHandler handler){
		RequestParams rp = new RequestParams();
		rp.add("app_msg_id", app_msg_id+"");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,null,
				"/article/delete", rp);
	}
	
	public static void getArticle(String app_msg_id,HttpJsonDataHandler handler){
		RequestParams rp = new RequestParams();
		rp.add("app_msg_id", app_msg_id+"");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,null,
				"/article/getArticle", rp);
	}
	
	public static void createOrUpdate(String app_msg_id,String jsonArrayString,List<String> contents,HttpJsonDataHandler handler){
		RequestParams rp = new RequestParams();
		// A null id is sent as "-1"; any other value is sent as given.
		if (app_msg_id!=null) {
			rp.put("app_msg_id", app_msg_id);
		}else rp.put("app_msg_id", "-1");
		// add would put a null jsonArrayString into the request unchecked, so callers should pass
		// a value.
		rp.add("jsonArrayString", jsonArrayString);
		// put keeps the pages' order (contents[0], contents[1]...); add("contents[]") kept them in a HashSet
		rp.put("contents", contents);
		// Dumps the whole parameter set to stdout before sending.
		System.out.println(rp.toString());
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,null,
				"/article/createOrUpdate", rp);
	}
	
	/**
	 * Goes through the text variant of postUrl, so the reply arrives as a raw string with no
	 * reconnection check. A missing file is printed, and the request is still posted without it.
	 */
	public static void upload(File htmlFile,HttpStringDataHandler handler){
		RequestParams rp = new RequestParams();
		try {
			rp.put("file", htmlFile, htmlFile.getName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpHelper.getInstance(handler.getContext()).postUrl(handler,null,
				"/article/upload", rp);
	}
}
