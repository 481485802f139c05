/*
 * A message-list entry that can cross Android component boundaries as a Parcelable and can also be
 * written with Java serialization. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order and types. filePath and isRead are left out of the parcel, so after a
 * round trip they hold their initial values. compareTo parses dataTime as a number and orders
 * entries newest first.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表实体类
 * 
 */
public class MPMessage implements Parcelable, Comparable<MPMessage>, Serializable {
	/**
	 * This value is fixed so that serialized instances stay readable while the field layout
	 * remains compatible.
	 */
	private static final long serialVersionUID = 1L;
	public static final int TEXT = 1;
	public static final int IMAGE = 2;
	public static final int VOICE = 3;
	public static final int TEXTANDIMAGE = 6;
	public static final int MESSAGE_SENDED = 0;
	public static final int MESSAGE_SENDING = 1;
	public static final int MESSAGE_SEND_FAILED = 2;
	public static final String TEMP_FAKEID = "-1";
	/**
	 * Each field starts non-null or zero, so a new instance can be parceled and read back without
	 * any setter being called first.
	 */
	private String content = "";
	private int id = 0;
	private String fakeid = "";
	private String dataTime = "";
	private int type = 0;
	private String nickName = "";
	private int playLength = 0;
	private List<MMMessageArticle> messageArticles = new ArrayList<MMMessageArticle>();
	private int messageState = MESSAGE_SENDED;
	private String filePath = "";
	private boolean isRead = false;
	private String currentFakeid = "";
	private String currentNiceName = "";

	public MPMessage() {
	}

	/**
	 * This constructor reads each field in exactly the order writeToParcel writes it. If one side
	 * is reordered without the other, later fields read shifted data and get the wrong values.
	 */
	public MPMessage(Parcel in) {

		this.content = in.readString();
		this.dataTime = in.readString();
		this.fakeid = in.readString();
		this.nickName = in.readString();
		this.id = in.readInt();
		this.playLength = in.readInt();
		this.type = in.readInt();
		this.messageState = in.readInt();
		this.currentFakeid = in.readString();
		this.currentNiceName = in.readString();
		// readList adds into the list it is given, so a fresh list is made here first. The class
		// loader of this class is used to rebuild the article entries.
		messageArticles = new ArrayList<MMMessageArticle>();
		in.readList(messageArticles, getClass().getClassLoader());
	}

	/**
	 * Writes each field in the order the Parcel constructor reads it back. The article list goes
	 * last, so any new field must be added before it on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(dataTime);
		dest.writeString(fakeid);
		dest.writeString(nickName);
		dest.writeInt(id);
		dest.writeInt(playLength);
		dest.writeInt(type);
		dest.writeInt(messageState);
		dest.writeString(currentFakeid);
		dest.writeString(currentNiceName);
		dest.writeList(messageArticles);
	}

	public String getCurrentFakeid() {
		return currentFakeid;
	}

	public void setCurrentFakeid(String currentFakeid) {
		this.currentFakeid = currentFakeid;
	}

	public String getCurrentNiceName() {
		return currentNiceName;
	}

	public void setCurrentNiceName(String currentNiceName) {
		this.currentNiceName = currentNiceName;
	}

	public String getContent() {
		return content;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFakeid() {
		return fakeid;
	}

	public void setFakeid(String fakeid) {
		this.fakeid = fakeid;
	}

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getPlayLength() {
		return playLength;
	}

	public void setPlayLength(int playLength) {
		this.playLength = playLength;
	}

	public List<MMMessageArticle> getMessageArticles() {
		return messageArticles;
	}

	public void setMessageArticles(List<MMMessageArticle> messageArticles) {
		this.messageArticles = messageArticles;
	}

	/**
	 * Returning 0 says the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by name to rebuild instances from a parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MPMessage> CREATOR = new Creator<MPMessage>() {

		@Override
		public MPMessage createFromParcel(Parcel in) {
			return new MPMessage(in);
		}

		@Override
		public MPMessage[] newArray(int size) {
			return new MPMessage[size];
		}
	};

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getMessageState() {
		return messageState;
	}

	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}

	/**
	 * Both dataTime strings are parsed on each call, so an empty or non-numeric dataTime,
	 * including the initial "", throws NumberFormatException. A larger time returns -1 and sorts
	 * first, e.g. "200" against "100" gives -1.
	 */
	@Override
	public int compareTo(MPMessage another) {
		long thisDataTime = Long.valueOf(dataTime);
		long anotherDataTime = Long.valueOf(another.getDataTime());
		return thisDataTime > anotherDataTime ? -1 : (thisDataTime == anotherDataTime ? 0 : 1);
	}
}
