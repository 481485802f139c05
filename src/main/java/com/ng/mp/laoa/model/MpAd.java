/*
 * Holds advertisement data: the image and link URLs for the splash, the image URL for the pull
 * position, a last-update timestamp and an id. The class has only getters and setters. The strings
 * start null, the long and the int start at 0, and stored values are not checked.
 */
package com.ng.mp.laoa.model;

public class MpAd {

	/**
	 * 开启广告时
	 */
	private String adSplashImageUrl;
	/**
	 * 开始广告链接
	 */
	private String adSplashLinkUrl;
	/**
	 * 拉广告时的拉链接
	 */
	private String adPullImageUrl;
	/**
	 * 广告最后更新的时间
	 */
	private long adLastUpdateTime;
	private int id;

	public String getAdSplashImageUrl() {
		return adSplashImageUrl;
	}

	public void setAdSplashImageUrl(String adSplashImageUrl) {
		this.adSplashImageUrl = adSplashImageUrl;
	}

	public String getAdSplashLinkUrl() {
		return adSplashLinkUrl;
	}

	public void setAdSplashLinkUrl(String adSplashLinkUrl) {
		this.adSplashLinkUrl = adSplashLinkUrl;
	}

	public String getAdPullImageUrl() {
		return adPullImageUrl;
	}

	public void setAdPullImageUrl(String adPullImageUrl) {
		this.adPullImageUrl = adPullImageUrl;
	}

	public long getAdLastUpdateTime() {
		return adLastUpdateTime;
	}

	public void setAdLastUpdateTime(long adLastUpdateTime) {
		this.adLastUpdateTime = adLastUpdateTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
