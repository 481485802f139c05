/*
 * Creates and versions a per-account database whose file name is the uuniqueTag passed in, holding
 * messages, their articles, badge caches and a tb_user_message table. onCreate and onUpgrade share
 * create, and the version comes from DBConfig rather than a local constant.
 */
package com.ng.mp.laoa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *主要储存用户聊天等非永久信息 名称为{uunique_tag}的数据库 
 */
public class UserDBOpenHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_MESSAGE 	  	= "tb_message";
	public static final String TABLE_USER_MESSAGE 	= "tb_user_message";
	public static final String TABLE_MESSAGE_ARTICLES 	= "tb_message_articles";
	public static final String TABLE_BADGE_CACHE 	= "tb_badge_cache";

	public UserDBOpenHelper(Context context, String uuniqueTag) {
        super(context, uuniqueTag, null, DBConfig.DB_VESION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	create(db);
    }
	
    private void create(SQLiteDatabase db) {
    	String sql;

    	// 消息列表
    	sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "content VARCHAR," 			// 内容
				+ "dataTime VARCHAR," 			// 日期时间
				+ "fakeid VARCHAR," 			// fakeid
				+ "nickName VARCHAR," 			// nickName 昵称
				+ "playLength INTEGER DEFAULT (0)," 			// playLength 声音长度
				+ "type INTEGER DEFAULT (0)," 					// 消息类型
				+ "p_fakeid VARCHAR," 			// 属于那个 fakeid 下面的消息
				+ "is_last_message INTEGER" 	// 是否为最后一则消息
				+ ")";
    	// _id holds the message id itself rather than an auto key, which lets UserDBHelper detect
    	// messages already stored.
    	db.execSQL(sql);
		
    	sql = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_MESSAGE + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "fakeid VARCHAR,"
				+ "lastMessageTime LONG,"
				+ "offset INTEGER"
				+ ")";
    	db.execSQL(sql);
    	
    	sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_ARTICLES + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "_index INTEGER," 					// 索引
				+ "_title VARCHAR," 					// title 标题
				+ "_cover VARCHAR," 					// cover 封面
				+ "_contentUrl VARCHAR," 				// contentUrl
				+ "_digest VARCHAR,"
				+ "_message_id INTEGER"
				+ ")";
		// _message_id points at the parent tb_message _id; _id here is assigned by SQLite.
		db.execSQL(sql);
		
    	sql = "CREATE TABLE IF NOT EXISTS " + TABLE_BADGE_CACHE + "("
				+ "fakeid VARCHAR PRIMARY KEY,"
				+ "last_messsage_id INTEGER"
				+ ")";
		// fakeid is the primary key, so the table keeps at most one row per conversation.
		db.execSQL(sql);
		

    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any change to DBConfig.DB_VESION drops all four tables, discarding cached messages,
		// before create rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE_ARTICLES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGE_CACHE);
		
		create(db);
	}
}
