/*
 * An article in a reading category (id, title, image link, content link) that can be passed
 * between components via Parcelable. Fields start non-null, and the parcel round trip restores
 * them in the same order.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 阅读分类下的文章
 */
public class AppnewsCategoryItem implements Parcelable {

	private int id;
	private String title = "";
	private String imageUrl = "";
	private String linkUrl = "";

	public AppnewsCategoryItem() {
	}

	/**
	 * Order must mirror writeToParcel: id, title, imageUrl, linkUrl. The three strings are read
	 * back as written, including null.
	 */
	public AppnewsCategoryItem(Parcel in) {
		id = in.readInt();
		title = in.readString();
		imageUrl = in.readString();
		linkUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding a field means inserting it at the same position in both this method and the
		// Parcel constructor.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(imageUrl);
		dest.writeString(linkUrl);
	}

	public static final Parcelable.Creator<AppnewsCategoryItem> CREATOR = new Parcelable.Creator<AppnewsCategoryItem>() {

		@Override
		public AppnewsCategoryItem createFromParcel(Parcel in) {
			return new AppnewsCategoryItem(in);
		}

		@Override
		public AppnewsCategoryItem[] newArray(int size) {
			return new AppnewsCategoryItem[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
