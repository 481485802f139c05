/*
 * A notice record (title, content, link URL and a creation time held as a long) that can pass
 * between Android components as a Parcelable. writeToParcel writes the four fields in a fixed
 * order, and CREATOR rebuilds a Notice through the Parcel constructor, which reads them back in
 * that same order.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统公告
 */
public class Notice implements Parcelable {

	/**
	 * The strings start empty, but a setter can store null; Parcel writes that null and reads it
	 * back as null.
	 */
	private String ntitle = "";
	private String ncontent = "";
	private String nlinkUrl = "";
	private long ncreateTime;

	public Notice() {
	}

	/**
	 * Must read exactly as writeToParcel writes: title, content, link, then time. Reordering one
	 * side alone shifts every string into the wrong field.
	 */
	public Notice(Parcel in) {
		ntitle = in.readString();
		ncontent = in.readString();
		nlinkUrl = in.readString();
		ncreateTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ntitle);
		dest.writeString(ncontent);
		dest.writeString(nlinkUrl);
		dest.writeLong(ncreateTime);
	}

	public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {

		@Override
		public Notice createFromParcel(Parcel in) {
			return new Notice(in);
		}

		@Override
		public Notice[] newArray(int size) {
			return new Notice[size];
		}
	};

	public String getNtitle() {
		return ntitle;
	}

	public void setNtitle(String ntitle) {
		this.ntitle = ntitle;
	}

	public String getNcontent() {
		return ncontent;
	}

	public void setNcontent(String ncontent) {
		this.ncontent = ncontent;
	}

	public String getNlinkUrl() {
		return nlinkUrl;
	}

	public void setNlinkUrl(String nlinkUrl) {
		this.nlinkUrl = nlinkUrl;
	}

	public long getNcreateTime() {
		return ncreateTime;
	}

	public void setNcreateTime(long ncreateTime) {
		this.ncreateTime = ncreateTime;
	}
}
