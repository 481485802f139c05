/*
 * Holds app-wide constants: two image-loading option sets, preference names and keys, server URLs,
 * local broadcast action names and advertising preference keys. Each URL is a path concatenated
 * onto one of two base addresses when the interface initializes, so changing a base changes every
 * URL derived from it.
 */
package com.ng.mp.laoa.define;

import com.ng.mp.laoa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public interface Config {
	
	/**
	 * Shows the same placeholder colour while loading, for an empty URI and on failure, caches in
	 * memory and on disk, honours EXIF orientation, and rounds corners with a radius of 10 pixels.
	 */
	public final static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.color.color_e0e0e0)
	.showImageForEmptyUri(R.color.color_e0e0e0)
	.showImageOnFail(R.color.color_e0e0e0).cacheInMemory(true)
	.cacheOnDisk(true).considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(10))
	.build();
	
	/**
	 * Identical to options except that no rounded displayer is set, so images keep square corners.
	 */
	public final static DisplayImageOptions options2 = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.color.color_e0e0e0)
	.showImageForEmptyUri(R.color.color_e0e0e0)
	.showImageOnFail(R.color.color_e0e0e0).cacheInMemory(true)
	.cacheOnDisk(true).considerExifParams(true)
	.build();
	
	/**
	 * SHAREDPREFERENCES键值对
	 */
	public static final String NAME_SHAREDPREFERENCES = "NAME_SHAREDPREFERENCES";
	
	public static final String KEY_SYSTEM_NOTICE = "KEY_SYSTEM_NOTICE";
	/**
	 * 根链接地址
	 */
	public static final String BASE_URL = "http://api.mpapp.example";
	/**
	 * 微信公共平台的跟链接
	 */
	public static final String URL_BASE_WEB = "http://mpapp.example";
	/**
	 * 注册接口URL
	 */
	public static final String URL_PROXY_REGISE = URL_BASE_WEB+"/userpage/postReg";
	
	/**
	 * Unlike the other URLs this one ends with a slash, so whatever is appended follows directly
	 * as a path segment.
	 */
	public static final String URL_GUIDE = BASE_URL+"/userpage/guideDetail/";
	
	public static final String URL_CREATE_ARTICLE_CONTENT = BASE_URL+"/userpage/createArticleContent";
	
	/**
	 * 上传图片接口url
	 */
	public static final String UPLOAD_URL = BASE_URL+"/u/upload";
	/**
	 * 本地广播-聊天接收消息
	 */
	public static final String ACTION_REVEIVER_CHAT_MESSAGE = "action_reveiver_chat_message";
	/**
	 * 本地广播-系统消息提示
	 */
	public static final String ACTION_SYSTEM = "action_system";
	/**
	 * 本地广播-系统消息提示(公告)
	 */
	public static final String ACTION_SYSTEM_NOTICE = "system_notice";
	/**
	 * 本地广播-粉丝信息提示
	 */
	public static final String ACTION_REVEIVER_FANS = "action_reveiver_fans";
	/**
	 * 本地广播-登出操作
	 */
	public static final String ACTION_LOGOUT = "action_logout";
	
	public static final String LOG_TAG_HTTP = "myhttp";
	//启动图片链接地址
	public static final String KEY_AD_SPLASH_IMAGE_URL = "adSplashImageUrl";
	//拉条图片链接地址
	public static final String KEY_AD_PULL_IMAGE_URL = "adPullImageUrl";
	//启动图片被点击的页面链接地址
	public static final String KEY_AD_SPLASH_LINK_URL = "adSplashLinkUrl";
	//广告最后一次更新时间记录
	public static final String KEY_AD_LAST_UPDATE_TIME = "adLastUpdateTime";
}
