/*
 * One item of a multi-article message, usable as Parcelable and Serializable, whose fields start
 * as empty strings or zero rather than null. writeToParcel and the Parcel constructor move all ten
 * fields in one fixed order, and buildJson exports only a subset of them under different key
 * names.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleMultiItem implements Parcelable,Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The empty defaults mean a new item emits every key in buildJson; a setter given null makes
	 * JSONObject.put drop that key instead.
	 */
	private String author = "";
    private String title = "";
    private String cover = "";
    private String source_url = "";
    private int file_id = 0;
    private int seq = 0;
    private int show_cover_pic=0;
    private String digest = "";
    private String content_url = "";
    private String content = "";
	
	public ArticleMultiItem() {
		super();
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: author, title, cover, source URL, file id,
	 * seq, cover flag, digest, content URL, content.
	 */
	public ArticleMultiItem(Parcel in){
		author = in.readString();
		title = in.readString();
		cover = in.readString();
		source_url = in.readString();
		file_id = in.readInt();
		seq = in.readInt();
		show_cover_pic = in.readInt();
		digest = in.readString();
		content_url = in.readString();
		content = in.readString();
	}
	
	
	
	
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public int getFile_id() {
		return file_id;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getShow_cover_pic() {
		return show_cover_pic;
	}

	public void setShow_cover_pic(int show_cover_pic) {
		this.show_cover_pic = show_cover_pic;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(author);
		dest.writeString(title);
		dest.writeString(cover);
		dest.writeString(source_url);
		dest.writeInt(file_id);
		dest.writeInt(seq);
		dest.writeInt(show_cover_pic);
		dest.writeString(digest);
		dest.writeString(content_url);
		dest.writeString(content);
	}
	
	/**
	 * 用来创建自定义的Parcelable的对象
	 */
	public static final Parcelable.Creator<ArticleMultiItem> CREATOR = new Parcelable.Creator<ArticleMultiItem>() {

		@Override
		public ArticleMultiItem createFromParcel(Parcel in) {
			return new ArticleMultiItem(in);
		}

		@Override
		public ArticleMultiItem[] newArray(int size) {
			return new ArticleMultiItem[size];
		}
	};
	
	/**
	 * 生成json对象
	 * @return
	 */
	public JSONObject buildJson(){
		// Renames fields on the way out: seq becomes index, digest becomes desc, source_url
		// becomes src_url and show_cover_pic becomes showCoverPic; cover, content_url and content
		// are not exported.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("author", getAuthor());
			jsonObject.put("index", getSeq());
			jsonObject.put("title", getTitle());
			jsonObject.put("desc", getDigest());
			// Concatenation sends the id as a string, e.g. 42 becomes "42", while index and
			// showCoverPic stay numbers.
			jsonObject.put("file_id", getFile_id()+"");
			jsonObject.put("src_url", getSource_url());
			jsonObject.put("showCoverPic", getShow_cover_pic());
			
		} catch (JSONException e) {
			// On a JSONException the object is still returned, holding the keys put before the
			// failure.
			e.printStackTrace();
		}
		
		
		return jsonObject;
		
	}
	
	
}
