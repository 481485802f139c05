/*
 * A keyword with its id and text.
 */
package com.ng.mp.laoa.model;

/**
 * 不推送的关键字
 */
public class KeywordIgnore {

	private int id;
	private String text = "";

	public KeywordIgnore() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
