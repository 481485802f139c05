/*
 * A plain record for one broadcast entry, holding its type code, text and media fields, sender and
 * recipient ids, timestamp, status, an optional list of multi-item parts and a send state. Only
 * getters and setters touch the fields, and no value is checked when stored. compareTo gives lists
 * of these records a time order. On equal timestamps it puts ordinary message types ahead of the
 * negative marker types, such as pending sends, history lines and system entries.
 */
package com.ng.mp.laoa.model;

import java.util.List;

/**
 * 用于群发记录的实体
 * 
 */
public class BroadcastMessage implements Comparable<BroadcastMessage> {
	public static final int TEXT = 1;
	public static final int IMAGE = 2;
	public static final int VOICE = 3;
	/**
	 * Keep these below zero. compareTo puts any entry with a negative type after the entries of a
	 * non-negative type that have the same date_time.
	 */
	public static final int PRE_SEND_IMAGE = -1001;
	public static final int PRE_SEND_VOICE = -1002;
	public static final int PRE_SEND_ARTICLE = -1003;
	public static final int HISTORY_LINE = -1005;
	/**
	 * Also negative, so on equal times compareTo places SYSTEM entries with the PRE_SEND and
	 * HISTORY_LINE entries, after the ordinary types.
	 */
	public static final int SYSTEM = -1000;
	/**
	 * This value differs from MPMessage.TEXTANDIMAGE, which is 6, so type codes of the two classes
	 * can't be swapped between them.
	 */
	public static final int TEXTANDIMAGE = 9;// 图文消息类型
	private int id;
	private int file_id;
	private int to_uin;
	/**
	 * Holds one of the constants above, and compareTo reads only its sign. Every other setter and
	 * getter passes the value through unchanged.
	 */
	private int type;
	private int app_sub_type;
	private String content;
	private String title;
	private String source;
	private int has_reply;
	private String content_url;
	private String nick_name;
	private int length;
	private int play_length;

	/**
	 * compareTo compares this value only numerically, so its unit only has to be consistent across
	 * the records being sorted.
	 */
	private long date_time;
	private int msg_status;

	private int show_type;
	// 单发相关
	private String desc;
	// 评论路径
	private String comment_url;
	// 多发list
	private List<BroadcastMultiItem> multi_item;

	private String fakeid;
	private String refuse_reason;

	// 发送状态
	private BroadcastSendState send_stat;

	public int getPlay_length() {
		return play_length;
	}

	public void setPlay_length(int play_length) {
		this.play_length = play_length;
	}

	public BroadcastSendState getSend_stat() {
		return send_stat;
	}

	public void setSend_stat(BroadcastSendState send_stat) {
		this.send_stat = send_stat;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getComment_url() {
		return comment_url;
	}

	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}

	public String getFakeid() {
		return fakeid;
	}

	public void setFakeid(String fakeid) {
		this.fakeid = fakeid;
	}

	public String getRefuse_reason() {
		return refuse_reason;
	}

	public void setRefuse_reason(String refuse_reason) {
		this.refuse_reason = refuse_reason;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getApp_sub_type() {
		return app_sub_type;
	}

	public void setApp_sub_type(int app_sub_type) {
		this.app_sub_type = app_sub_type;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getHas_reply() {
		return has_reply;
	}

	public void setHas_reply(int has_reply) {
		this.has_reply = has_reply;
	}

	public int getFile_id() {
		return file_id;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

	public int getTo_uin() {
		return to_uin;
	}

	public void setTo_uin(int to_uin) {
		this.to_uin = to_uin;
	}

	public long getDate_time() {
		return date_time;
	}

	public void setDate_time(long date_time) {
		this.date_time = date_time;
	}

	public int getMsg_status() {
		return msg_status;
	}

	public void setMsg_status(int msg_status) {
		this.msg_status = msg_status;
	}

	public int getShow_type() {
		return show_type;
	}

	public void setShow_type(int show_type) {
		this.show_type = show_type;
	}

	/**
	 * Returns the field itself, so edits to the list show in this record. It is null until
	 * setMulti_item is called.
	 */
	public List<BroadcastMultiItem> getMulti_item() {
		return multi_item;
	}

	public void setMulti_item(List<BroadcastMultiItem> multi_item) {
		this.multi_item = multi_item;
	}

	@Override
	public int compareTo(BroadcastMessage another) {
		// Orders by date_time ascending. On equal times a negative type sorts after a non-negative
		// one, and two types of the same sign are equal. For example, with SYSTEM (-1000) and TEXT (1)
		// both at 500, SYSTEM.compareTo(TEXT) is 1 and TEXT.compareTo(SYSTEM) is -1, so TEXT comes first.
		int back = -1;
		// The >= test takes both the later and the equal case. If this time is earlier, back keeps
		// its starting -1 and is returned unchanged.
		if (this.date_time >= another.getDate_time()) {
			// Only equal timestamps reach the type tie-break.
			if (this.date_time == another.getDate_time()) {
				if (this.type < 0) {
					back = another.getType() < 0 ? 0 : 1;
				} else {
					back = another.getType() < 0 ? -1 : 0;
				}
			} else {
				// A strictly later time sorts after, whatever either type is; e.g. 600 against 500
				// gives 1.
				back = 1;
			}
		}
		return back;
	}
}
