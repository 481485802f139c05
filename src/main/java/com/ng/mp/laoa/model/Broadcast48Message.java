/*
 * A broadcast record parsed from a JSON object, with numeric type codes where negative values mark
 * system or pre-send entries. The constructor fills fields from the JSON and, for the
 * text-and-image type, turns param into an Article with the given Jackson mapper; compareTo orders
 * records by start time.
 */
package com.ng.mp.laoa.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Broadcast48Message implements Comparable<Broadcast48Message>{
	public final static int PRE_SEND_IMAGE = -1001;
	public final static int PRE_SEND_VOICE = -1002;
	public final static int PRE_SEND_ARTICLE = -1003;
	public final static int HISTORY_LINE = -1005;
	public final static int SYSTEM = -1000;
	public final static int TEXT = 1;
	public final static int IMAGE = 2;
	public final static int VOICE = 3;
	public final static int TEXTANDIMAGE = 10;
	private int id;
	private int type;
	private String param;
	private long startTime;
	private String nofans;
	private long endTime;
	private int success;
	private int norecv;
	private int target;
	private Article article;
	private int play_length;

	public Broadcast48Message() {
	}

	public Broadcast48Message(JSONObject json, ObjectMapper mapper) {
		if (json != null) {
			// Jackson's parse and mapping exceptions extend IOException, so their catch clauses
			// must precede it.
			try {
				// startTime and id are optional and stay 0 when absent; every later key is
				// required, since a missing key makes getX throw JSONException, which skips all
				// remaining assignments and leaves those fields at their defaults.
				if (json.has("startTime")) {
					startTime = json.getLong("startTime");
				}
				if(json.has("id")){
					id = json.getInt("id");
				}
				nofans = json.getString("nofans");
				param = json.getString("param");
				target = json.getInt("target");
				endTime = json.getLong("endTime");
				type = json.getInt("type");
				success = json.getInt("success");
				norecv = json.getInt("norecv");
				// The cast truncates toward zero, e.g. 3.7 becomes 3.
				play_length = (int) json.getDouble("playLength");
				// Relies on type and param having been read above.
				if (type == TEXTANDIMAGE) {
					article = new Article();
					// Unescapes quotes so the string is valid JSON, e.g. {\"title\":\"x\"} becomes
					// {"title":"x"}; if readValue then throws, article keeps the empty Article
					// from the line above.
					param = param.replace("\\\"", "\"");
					article = mapper.readValue(param, Article.class);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public int getPlay_length() {
		return play_length;
	}

	public void setPlay_length(int play_length) {
		this.play_length = play_length;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getNofans() {
		return nofans;
	}

	public void setNofans(String nofans) {
		this.nofans = nofans;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getNorecv() {
		return norecv;
	}

	public void setNorecv(int norecv) {
		this.norecv = norecv;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	@Override
	public int compareTo(Broadcast48Message another) {
		// Ascending start time; on equal times non-negative types come first, e.g. this -1000
		// against other 1 returns 1, while two negatives or two non-negatives tie at 0.
		if(startTime<another.getStartTime()){
			return -1;
		}else if(startTime==another.getStartTime()){
			// 同一时间时，负数类型（系统/预发送消息）排在后面
			if(type<0){
				return another.getType()<0?0:1;
			}else{
				return another.getType()<0?-1:0;
			}
		}
		return 1;
	}
}
