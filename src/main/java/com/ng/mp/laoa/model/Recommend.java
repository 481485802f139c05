/*
 * A recommendation entry (title, image URL, head picture URL, share URL) that can pass between
 * Android components as a Parcelable. writeToParcel writes the four strings in one fixed order,
 * and CREATOR rebuilds the object through the Parcel constructor, which reads them back in that
 * order.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐
 */
public class Recommend implements Parcelable {

	/**
	 * All four fields start as empty strings, so a freshly built Recommend never hands out null
	 * until a setter stores one.
	 */
	private String r_title = "";
	private String r_image_url = "";
	private String u_head_url = "";
	private String share_url = "";

	public Recommend() {
	}

	/**
	 * Reads in the same order writeToParcel writes. All four values are strings, so a mismatched
	 * order would not fail; it would silently put each value in the wrong field.
	 */
	public Recommend(Parcel in) {
		r_title = in.readString();
		r_image_url = in.readString();
		u_head_url = in.readString();
		share_url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(r_title);
		dest.writeString(r_image_url);
		dest.writeString(u_head_url);
		dest.writeString(share_url);
	}

	public static final Parcelable.Creator<Recommend> CREATOR = new Parcelable.Creator<Recommend>() {

		@Override
		public Recommend createFromParcel(Parcel in) {
			return new Recommend(in);
		}

		@Override
		public Recommend[] newArray(int size) {
			return new Recommend[size];
		}
	};

	public String getR_title() {
		return r_title;
	}

	public void setR_title(String r_title) {
		this.r_title = r_title;
	}

	public String getR_image_url() {
		return r_image_url;
	}

	public void setR_image_url(String r_image_url) {
		this.r_image_url = r_image_url;
	}

	public String getU_head_url() {
		return u_head_url;
	}

	public void setU_head_url(String u_head_url) {
		this.u_head_url = u_head_url;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
