/*
 * One discover entry with an image URL, link URL, name, order index, visibility status and device
 * flag, usable both as Parcelable and Serializable. Items sort ascending by dindex, and the Parcel
 * constructor reads the six fields in exactly the order writeToParcel writes them: image URL,
 * index, link URL, name, status, device flag.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppDiscoverItem implements Comparable<AppDiscoverItem>,Parcelable,Serializable{
	/**
	 * Fixed so serialized items stay readable as long as field changes remain compatible.
	 */
	private static final long serialVersionUID = 5499299440518082318L;

	private String dimageUrl;
	
	// 主窗口顺序
	private int dindex;
	// Web地址
	private String dlinkUrl;
	// 左侧按钮文本
	private String dname;
	// 如 0表示 非登录edge可看到,1表示登录后可看   2 表示只能登录后看到
	private int dstatus;
	
	private int disPad;//0 表示 手机可见 1表示pad可见
	
	public AppDiscoverItem() {
		super();
	}

	/**
	 * A new field must be added at the same position here and in writeToParcel; a mismatch shifts
	 * every later value.
	 */
	public AppDiscoverItem(Parcel in){
		dimageUrl = in.readString();
		dindex = in.readInt();
		dlinkUrl = in.readString();
		dname = in.readString();
		dstatus = in.readInt();
		disPad = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(dimageUrl);
		dest.writeInt(dindex);
		dest.writeString(dlinkUrl);
		dest.writeString(dname);
		dest.writeInt(dstatus);
		dest.writeInt(disPad);
	}

	/**
	 * 用来创建自定义的Parcelable的对象
	 */
	public static final Parcelable.Creator<AppDiscoverItem> CREATOR = new Parcelable.Creator<AppDiscoverItem>() {

		@Override
		public AppDiscoverItem createFromParcel(Parcel in) {
			return new AppDiscoverItem(in);
		}

		@Override
		public AppDiscoverItem[] newArray(int size) {
			return new AppDiscoverItem[size];
		}
	};
	
	
	public String getDimageUrl() {
		return dimageUrl;
	}

	public void setDimageUrl(String dimageUrl) {
		this.dimageUrl = dimageUrl;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public int getDindex() {
		return dindex;
	}

	public void setDindex(int dindex) {
		this.dindex = dindex;
	}

	public String getDlinkUrl() {
		return dlinkUrl;
	}
	
	public int getDisPad() {
		return disPad;
	}

	public void setDisPad(int disPad) {
		this.disPad = disPad;
	}

	public void setDlinkUrl(String dlinkUrl) {
		this.dlinkUrl = dlinkUrl;
	}

	public int getDstatus() {
		return dstatus;
	}

	public void setDstatus(int dstatus) {
		this.dstatus = dstatus;
	}
	
	@Override
	public int compareTo(AppDiscoverItem another) {
		// Ties return 0, so items with equal dindex keep their relative order under a stable sort
		// such as Collections.sort.
		return dindex>another.getDindex()?1:(dindex<another.getDindex()?-1:0);
	}

	
}
