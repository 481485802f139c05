/*
 * A reading category (id and name) that can be passed in Intents and Bundles via Parcelable.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 阅读分类
 */
public class AppnewsCategory implements Parcelable {

	private int id;
	private String name = "";

	public AppnewsCategory() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other misreads every later field.
	 */
	public AppnewsCategory(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order id then name must match the Parcel constructor.
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<AppnewsCategory> CREATOR = new Parcelable.Creator<AppnewsCategory>() {

		@Override
		public AppnewsCategory createFromParcel(Parcel in) {
			return new AppnewsCategory(in);
		}

		@Override
		public AppnewsCategory[] newArray(int size) {
			return new AppnewsCategory[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
