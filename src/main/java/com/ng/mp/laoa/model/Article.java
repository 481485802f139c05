/*
 * A material article with its sub-articles in multi_item. It travels between components as a
 * Parcelable. Writing and reading use the same field order, with the sub-article list written last
 * as a typed list of ArticleMultiItem.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文素材，multi_item 为其中的各篇
 */
public class Article implements Parcelable {

	private int app_id;
	/**
	 * Creation time kept as a string, defaulting to "0".
	 */
	private String create_time = "0";
	private String title = "";
	private String img_url = "";
	private String content_url = "";
	/**
	 * Initialized here so the Parcel constructor has a non-null list to fill and callers can
	 * iterate without a null check.
	 */
	private List<ArticleMultiItem> multi_item = new ArrayList<ArticleMultiItem>();

	public Article() {
	}

	public Article(Parcel in) {
		app_id = in.readInt();
		create_time = in.readString();
		title = in.readString();
		img_url = in.readString();
		content_url = in.readString();
		// Read into the existing list; the field initializer has already run when the constructor
		// body executes, so the list is non-null here.
		in.readTypedList(multi_item, ArticleMultiItem.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(app_id);
		dest.writeString(create_time);
		dest.writeString(title);
		dest.writeString(img_url);
		dest.writeString(content_url);
		// Must remain the last write, matching the last read in the Parcel constructor.
		dest.writeTypedList(multi_item);
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {

		@Override
		public Article createFromParcel(Parcel in) {
			return new Article(in);
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public List<ArticleMultiItem> getMulti_item() {
		return multi_item;
	}

	public void setMulti_item(List<ArticleMultiItem> multi_item) {
		this.multi_item = multi_item;
	}
}
