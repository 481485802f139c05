/*
 * Full details of a fan, parcelable for passing between screens. It can start from a Contact,
 * which fills only the id and names and leaves location, signature and gender at their defaults
 * until set.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 粉丝详情
 */
public class FansModel implements Parcelable {

	private String fake_id = "";
	private String nick_name = "";
	private String remark_name = "";
	private String city = "";
	private String country = "";
	private String province = "";
	private String signature = "";
	/**
	 * Defaults to 0 until set.
	 */
	private int gender;

	public FansModel() {
	}

	/**
	 * The contact's group id is not carried over, and location fields stay empty.
	 */
	public FansModel(Contact contact) {
		fake_id = contact.getFake_id();
		nick_name = contact.getNick_name();
		remark_name = contact.getRemark_name();
	}

	/**
	 * Eight fields in write order: seven strings, then gender.
	 */
	public FansModel(Parcel in) {
		fake_id = in.readString();
		nick_name = in.readString();
		remark_name = in.readString();
		city = in.readString();
		country = in.readString();
		province = in.readString();
		signature = in.readString();
		gender = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor; new fields must be added at the same spot in both.
		dest.writeString(fake_id);
		dest.writeString(nick_name);
		dest.writeString(remark_name);
		dest.writeString(city);
		dest.writeString(country);
		dest.writeString(province);
		dest.writeString(signature);
		dest.writeInt(gender);
	}

	public static final Parcelable.Creator<FansModel> CREATOR = new Parcelable.Creator<FansModel>() {

		@Override
		public FansModel createFromParcel(Parcel in) {
			return new FansModel(in);
		}

		@Override
		public FansModel[] newArray(int size) {
			return new FansModel[size];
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
