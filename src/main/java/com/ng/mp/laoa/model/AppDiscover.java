/*
 * Parcelable group of discover items with a name and a sort index; compareTo orders groups by
 * dindex, so sorting a list puts lower indexes first. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, name, index, item list, or every later value is read
 * into the wrong field.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppDiscover implements Comparable<AppDiscover>,Parcelable{
	
	private String dname;
	private int dindex;
	private List<AppDiscoverItem> tbAppDiscoverItems;
	
	
	
	public AppDiscover() {
		super();
	}

	public AppDiscover(Parcel in){
		dname = in.readString();
		dindex = in.readInt();
		tbAppDiscoverItems = new ArrayList<AppDiscoverItem>();
		// The list is created first because readList appends into an existing list; the class
		// loader lets it recreate the AppDiscoverItem entries.
		in.readList(tbAppDiscoverItems, getClass().getClassLoader());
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

	public List<AppDiscoverItem> getTbAppDiscoverItems() {
		return tbAppDiscoverItems;
	}

	public void setTbAppDiscoverItems(List<AppDiscoverItem> tbAppDiscoverItems) {
		this.tbAppDiscoverItems = tbAppDiscoverItems;
	}

	@Override
	public int compareTo(AppDiscover another) {
		
		// Compares instead of subtracting, so extreme values cannot overflow; e.g. dindex 2
		// against 5 gives -1.
		return dindex>another.getDindex()?1:(dindex<another.getDindex()?-1:0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dname);
		dest.writeInt(dindex);
		dest.writeList(tbAppDiscoverItems);
	}
	
	/**
	 * 用来创建自定义的Parcelable的对象
	 */
	public static final Parcelable.Creator<AppDiscover> CREATOR = new Parcelable.Creator<AppDiscover>() {

		@Override
		public AppDiscover createFromParcel(Parcel in) {
			return new AppDiscover(in);
		}

		@Override
		public AppDiscover[] newArray(int size) {
			return new AppDiscover[size];
		}
	};
}
