/*
 * A help entry: a title and the link it opens.
 */
package com.ng.mp.laoa.model;

/**
 * 常见问题条目
 */
public class Guide {

	/**
	 * Both fields start non-null for display before any value is set.
	 */
	private String gtitle = "";
	private String glinkUrl = "";

	public Guide() {
	}

	public String getGtitle() {
		return gtitle;
	}

	public void setGtitle(String gtitle) {
		this.gtitle = gtitle;
	}

	public String getGlinkUrl() {
		return glinkUrl;
	}

	public void setGlinkUrl(String glinkUrl) {
		this.glinkUrl = glinkUrl;
	}
}
