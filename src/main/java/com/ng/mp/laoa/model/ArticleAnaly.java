/*
 * Plain holder for an article's title, time, index, image URL and link URL, with no behaviour
 * beyond getters and setters.
 */
package com.ng.mp.laoa.model;

public class ArticleAnaly {
	private String atitle;
	/**
	 * Held as a long, while aindex below is kept as a String.
	 */
	private long atime; 
	private String aindex; 
	private String aimageUrl;
	private String alinkUrl;
	
	public String getAtitle() {
		return atitle;
	}
	public void setAtitle(String atitle) {
		this.atitle = atitle;
	}
	public long getAtime() {
		return atime;
	}
	public void setAtime(long atime) {
		this.atime = atime;
	}
	public String getAindex() {
		return aindex;
	}
	public void setAindex(String aindex) {
		this.aindex = aindex;
	}
	public String getAimageUrl() {
		return aimageUrl;
	}
	public void setAimageUrl(String aimageUrl) {
		this.aimageUrl = aimageUrl;
	}
	public String getAlinkUrl() {
		return alinkUrl;
	}
	public void setAlinkUrl(String alinkUrl) {
		this.alinkUrl = alinkUrl;
	}
	
}
