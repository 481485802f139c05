/*
 * Reads and writes one account's chat messages in the database named by its uunique tag. Messages
 * sit in tb_message, grouped into conversations by p_fakeid, and multi-article messages keep their
 * articles in tb_message_articles keyed by the parent _id. Each public method opens the writable
 * database and closes it before returning, so a method that calls another must do so before
 * opening its own handle.
 */
package com.ng.mp.laoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ng.mp.laoa.model.MMMessageArticle;
import com.ng.mp.laoa.model.MPMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDBHelper {
	private SQLiteOpenHelper helper;

	public UserDBHelper(Context context, String uuniqueTag) {
		helper = new UserDBOpenHelper(context, uuniqueTag);
	}

	private SQLiteDatabase getDb() {
		return helper.getWritableDatabase();
	}
	
	public List<Integer> getAllId(String fakeid) {
		SQLiteDatabase db = getDb();
		// Returns the stored _id values of one conversation, or an empty list when it has none.
		Cursor cursor = db.query(UserDBOpenHelper.TABLE_MESSAGE, new String[]{ "_id" }, "p_fakeid = ?", new String[]{fakeid}, null, null, null);
		List<Integer> ids = new ArrayList<Integer>();
		while(cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		db.close();
		return ids;
	}
	
	/***
	 * 按 p_fakeid 分组分页获取消息列表
	 * @return
	 */
	public List<MPMessage> getUserMessage(int offset, int pageSize) {
		// The inner query sorts by dataTime, stored as text, and the outer GROUP BY yields one row
		// per p_fakeid; LIMIT offset,pageSize pages over those groups, e.g. offset 20 and pageSize
		// 10 returns groups 21 to 30.
		String sql = "SELECT * FROM (SELECT * FROM " + UserDBOpenHelper.TABLE_MESSAGE+ " " +
				"ORDER BY dataTime DESC" + ") AS t " +
				"GROUP BY p_fakeid limit ?,?";

		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{offset + "", pageSize + ""});
		MPMessageBuilder builder = new MPMessageBuilder();
		
		List<MPMessage> messages = new ArrayList<MPMessage>();
		
		
		// 获取所有的 message
		while(cursor.moveToNext()) {
			MPMessage message = builder.build(cursor);
			messages.add(message);
		}
		
		// 关闭 Cursor
		cursor.close();
		
		db.close();
		return messages;
	}
	
	/***
	 * 获取指定 fakeid 下的所有消息
	 * @return
	 */
	public List<MPMessage> getMessages(String fakeid) {
		// Oldest first, by the textual order of dataTime.
		String sql = "select * from " +
				// 所有消息
				UserDBOpenHelper.TABLE_MESSAGE + " WHERE p_fakeid = ? " +
				"ORDER BY dataTime ";
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{fakeid});
		MPMessageBuilder builder = new MPMessageBuilder();
		MMMessageArticleBuilder articleBuilder = new MMMessageArticleBuilder();
		List<MPMessage> messages = new ArrayList<MPMessage>();
		
		// 获取所有的 message
		while(cursor.moveToNext()) {
			MPMessage message = builder.build(cursor);
			messages.add(message);
		}

		Cursor cursor2 = null;
		
		// 为所有的多图文（type 为 6）添加多图文消息
		for (MPMessage message : messages) {
			// Only TEXTANDIMAGE messages get a second query, run while db is still open, that
			// loads their articles ordered by _index.
			if (message.getType() == MPMessage.TEXTANDIMAGE) {
				
				String sql2 = "SELECT * FROM " + UserDBOpenHelper.TABLE_MESSAGE_ARTICLES + " WHERE _message_id = ? ORDER BY _index";
				cursor2 = db.rawQuery(sql2, new String[]{message.getId() + ""});
				
				List<MMMessageArticle> articles = new ArrayList<MMMessageArticle>();
				while(cursor2.moveToNext()) {
					MMMessageArticle article = articleBuilder.build(cursor2);
					articles.add(article);
				}
				cursor2.close();
				message.setMessageArticles(articles);
			}
		}
						
		// 关闭 Cursor
		if (cursor != null)
			cursor.close();
		
		db.close();
		return messages;
	}
	
	/***
	 * 插入聊天消息
	 * @param messages
	 */
	public void addMessage(List<MPMessage> messages, String fakeid) {
		// getAllId closes the database it used, so it runs before this method opens its own
		// handle.
		List<Integer> ids = getAllId(fakeid);
		
		// 插入到数据中
		SQLiteDatabase db = getDb();
		MPMessageBuilder builder = new MPMessageBuilder();
		MMMessageArticleBuilder articleBuilder = new MMMessageArticleBuilder();
		
		for (MPMessage message : messages) {
			ContentValues values = builder.deconstruct(message);
			// The conversation key comes from the argument, not from the message's own fakeid.
			values.put("p_fakeid", fakeid);
			
			// Messages already stored under this _id are skipped along with their articles.
			if (!ids.contains(message.getId())) {
				db.insert(UserDBOpenHelper.TABLE_MESSAGE, null, values);
				
				// 保存多个文章的内容
				if (message.getType() == MPMessage.TEXTANDIMAGE) {
					List<MMMessageArticle> messageArticles = message.getMessageArticles();
					if (messageArticles != null) {
						for (MMMessageArticle article : messageArticles) {
							// Each article is stamped with its parent id before insert so
							// getMessages can find it by _message_id.
							article.setMessage_id(message.getId());
							db.insert(UserDBOpenHelper.TABLE_MESSAGE_ARTICLES, null, articleBuilder.deconstruct(article));
						}
					}
				}
			}
		}
		db.close();
	}
	
	
	/***
	 * 设置最后一则消息
	 * @param message
	 */
	public void setLastReadMessage(MPMessage message) {
		
		SQLiteDatabase db = getDb();
		MPMessageBuilder builder = new MPMessageBuilder();
		MMMessageArticleBuilder articleBuilder = new MMMessageArticleBuilder();
		
		
		ContentValues values = builder.deconstruct(message);
		// Unlike addMessage, no stored-id check happens here, and p_fakeid comes from the message
		// itself.
		values.put("p_fakeid", message.getFakeid());
		
		db.insert(UserDBOpenHelper.TABLE_MESSAGE, null, values);
			
		// 保存多个文章的内容
		if (message.getType() == MPMessage.TEXTANDIMAGE) {
			List<MMMessageArticle> messageArticles = message.getMessageArticles();
			if (messageArticles != null) {
				for (MMMessageArticle article : messageArticles) {
					article.setMessage_id(message.getId());
					db.insert(UserDBOpenHelper.TABLE_MESSAGE_ARTICLES, null, articleBuilder.deconstruct(article));
				}
			}
		}
			
		db.close();
	}	
	
	public Map<String, MPMessage> getAllLastMessage() {
		SQLiteDatabase db = getDb();
		
		Map<String, MPMessage> map = new HashMap<String, MPMessage>();
		
		// A row is kept when no row of the same p_fakeid has a later dataTime, giving each
		// conversation's latest message; e.g. rows at 10:01 and 10:05 give counts 1 and 0, so only
		// 10:05 survives.
		String sql= "select a.* from tb_message a where " +
				"(select count(*) from tb_message where p_fakeid = a.p_fakeid and dataTime > a.dataTime  ) <1 " + 
				"order by a.dataTime desc;";
		
		Cursor cursor = db.rawQuery(sql, null);
		
		MPMessageBuilder builder = new MPMessageBuilder();
		while (cursor.moveToNext()) {
			MPMessage message = builder.build(cursor);
			
			// p_fakeid is read here because MPMessageBuilder does not map it; rows tied on
			// dataTime overwrite one another in the map, leaving the last one iterated.
			String p_fakeid = cursor.getString(cursor.getColumnIndex("p_fakeid"));
			
			map.put(p_fakeid, message);
			
		}
		cursor.close();
		
		db.close();
		
		return map;
	}
	
	public void clear() {
		SQLiteDatabase db = getDb();
		
		// All four tables are emptied but kept, so the database stays usable without being
		// recreated.
		db.delete(UserDBOpenHelper.TABLE_BADGE_CACHE, null, null);
		db.delete(UserDBOpenHelper.TABLE_USER_MESSAGE, null, null);
		db.delete(UserDBOpenHelper.TABLE_MESSAGE_ARTICLES, null, null);
		db.delete(UserDBOpenHelper.TABLE_MESSAGE, null, null);
		
		db.close();
	}
}
