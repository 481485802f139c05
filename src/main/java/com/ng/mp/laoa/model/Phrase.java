/*
 * A saved phrase with an int id and its text; the text starts as an empty string rather than null.
 */
package com.ng.mp.laoa.model;

/**
 * 常用短语
 */
public class Phrase {

	private int id;
	private String pcontent = "";

	public Phrase() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPcontent() {
		return pcontent;
	}

	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
	}
}
