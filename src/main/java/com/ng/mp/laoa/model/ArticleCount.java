/*
 * Statistics row for an article: time, title and a list of metric values as strings.
 */
package com.ng.mp.laoa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文统计：time 时间，title 标题，index 各项指标
 */
public class ArticleCount {

	private String time = "";
	private String title = "";
	/**
	 * Metric values stay in the order received; the list starts empty rather than null.
	 */
	private List<String> index = new ArrayList<String>();

	public ArticleCount() {
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getIndex() {
		return index;
	}

	public void setIndex(List<String> index) {
		this.index = index;
	}
}
