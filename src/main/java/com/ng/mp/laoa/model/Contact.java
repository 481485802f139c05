/*
 * A fan in the contact list (id, nickname, remark name, group id) that is parcelable for passing
 * between screens. FansModel can be built from it, copying the three name and id fields.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 粉丝列表中的用户
 */
public class Contact implements Parcelable {

	/**
	 * String fields default to non-null so list rows can show them before any value is set.
	 */
	private String fake_id = "";
	private String nick_name = "";
	private String remark_name = "";
	private int group_id;

	public Contact() {
	}

	/**
	 * Field order must match writeToParcel: three strings, then the group id.
	 */
	public Contact(Parcel in) {
		fake_id = in.readString();
		nick_name = in.readString();
		remark_name = in.readString();
		group_id = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings first and the int last; the Parcel constructor depends on this order.
		dest.writeString(fake_id);
		dest.writeString(nick_name);
		dest.writeString(remark_name);
		dest.writeInt(group_id);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

		@Override
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	public String getFake_id() {
		return fake_id;
	}

	public void setFake_id(String fake_id) {
		this.fake_id = fake_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getRemark_name() {
		return remark_name;
	}

	public void setRemark_name(String remark_name) {
		this.remark_name = remark_name;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}
}
