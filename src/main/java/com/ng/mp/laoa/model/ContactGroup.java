/*
 * A fan group (id, name, member count) that is parcelable. Sorting by natural order uses id alone.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 粉丝分组，按 id 升序排列
 */
public class ContactGroup implements Parcelable, Comparable<ContactGroup> {

	private int id;
	private String name = "";
	private int count;

	public ContactGroup() {
	}

	public ContactGroup(Parcel in) {
		// Read order id, name, count mirrors writeToParcel.
		id = in.readInt();
		name = in.readString();
		count = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<ContactGroup> CREATOR = new Parcelable.Creator<ContactGroup>() {

		@Override
		public ContactGroup createFromParcel(Parcel in) {
			return new ContactGroup(in);
		}

		@Override
		public ContactGroup[] newArray(int size) {
			return new ContactGroup[size];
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int compareTo(ContactGroup another) {
		// Explicit comparison instead of subtraction, so extreme ids such as Integer.MIN_VALUE
		// against 1 still order correctly. Example: id 2 against 5 gives −1. Name and count are
		// ignored, so two groups with the same id compare as equal.
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}
}
