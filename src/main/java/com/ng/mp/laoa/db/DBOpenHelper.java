/*
 * Creates and versions the db_mp database holding saved login accounts and the detail record of
 * one user. onCreate and onUpgrade share create, so a fresh install and an upgrade end with the
 * same schema, and DBHelper reaches the tables through the name constants.
 */
package com.ng.mp.laoa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *储存登录用户信息及用户详情，数据库名称为 db_mp
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public static final String TABLE_USER_INFO 	= "user_info";
	public static final String TABLE_USER_DETAIL     = "tb_user_detail";
	
	/**
	 * Independent of DBConfig.DB_VESION; changing this value runs onUpgrade, which drops both
	 * tables and erases saved accounts.
	 */
	public static final int DB_VERSION = 21;
	private static final String db_name = "db_mp";

	public DBOpenHelper(Context context) {
        super(context, db_name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	create(db);
    }
    
    private void create(SQLiteDatabase db) {
    	String sql;

    	// uunique_tag is the primary key, so DBHelper updates and deletes accounts by it;
    	// login_state defaults to 0 when a row omits it.
    	sql = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO + " ("
				+ "uunique_tag VARCHAR PRIMARY KEY," 	// 唯一标识，用作 user_info 表的 id
				+ "lapassport VARCHAR," 				// 老农号
				+ "passport VARCHAR," 					// 手机号
				+ "password VARCHAR," 				// 密码
				+ "name VARCHAR,"						// 用户名
				+ "head_url VARCHAR," 					// 头像地址
				+ "login_state INTEGER  DEFAULT (0)" // 登录状态
				+ ")";
    	db.execSQL(sql);
  
    	// 用户详情的表结构
    	sql = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_DETAIL + " ("
    		    + "_id INTEGER PRIMARY KEY,"
    		    + "accessToken VARCHAR,"
    		    + "accessTokenExpriedTime LONG,"
    		    + "address VARCHAR,"
    		    + "advancedDev INTEGER,"
    		    + "advancedDevUrl VARCHAR,"
    		    + "expiredTime LONG,"
    		    + "fansCount INTEGER,"
    		    + "forwardToken VARCHAR,"
    		    + "forwardUrl VARCHAR,"
    		    + "headUrl VARCHAR,"
    		    + "homeContent VARCHAR,"
    		    + "lastMoney DOUBLE," 
    		    + "lastUpdateAnalyTime LONG,"
    		    + "mobile VARCHAR,"
    		    + "name VARCHAR,"
    		    + "passPort VARCHAR,"
    		    + "personWx VARCHAR,"
    		    + "protectStatus INTEGER,"
    		    + "qrcodeUrl VARCHAR,"
    		    + "selfHome VARCHAR,"
    		    + "selfMenu INTEGER,"
    		    + "shareHome VARCHAR,"
    		    + "shareUrl VARCHAR,"
    		    + "signature VARCHAR,"
    		    + "supportToken VARCHAR,"
    		    + "supportUrl VARCHAR,"
    		    + "type VARCHAR,"
    		    + "uniqueTag VARCHAR,"
    		    + "weibo VARCHAR,"
    		    + "wxAlias VARCHAR"
    		    + ")";
    	// These column names must match those read and written by UserDetailBuilder; _id is never
    	// supplied by it, so SQLite assigns one per insert.
    	db.execSQL(sql);
    }


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped before create runs, so an upgrade discards all stored data
		// rather than migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DETAIL);
		
		create(db);
	}



}
