/*
 * One article of a message, serializable so it can be stored or passed as a Serializable extra.
 * index and message_id tie it to its position within its message.
 */
package com.ng.mp.laoa.model;

import java.io.Serializable;

/**
 * 消息中的图文（一篇）
 */
public class MMMessageArticle implements Serializable {

	/**
	 * Fixed so serialized copies keep matching the class as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title = "";
	private String cover = "";
	private String digest = "";
	private String contentUrl = "";
	/**
	 * index gives the article's place within the message, and message_id gives the message it
	 * belongs to.
	 */
	private int index;
	private int message_id;

	public MMMessageArticle() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}
}
