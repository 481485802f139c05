/*
 * One article within a broadcast message: title, digest, cover and content link.
 */
package com.ng.mp.laoa.model;

/**
 * 群发图文消息中的一篇
 */
public class BroadcastMultiItem {

	/**
	 * All fields default to non-null strings so a partially filled item can still be displayed.
	 */
	private String title = "";
	private String digest = "";
	private String cover = "";
	private String content_url = "";

	public BroadcastMultiItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}
}
