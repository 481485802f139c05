/*
 * Stores saved login accounts and one cached user detail in the shared db_mp database, converting
 * rows with UserInfoBuilder and UserDetailBuilder. Every public method fetches the writable
 * database, does its work and closes it, so no handle or cursor is shared between calls. saveUser
 * leaves at most the just-saved account flagged, which getLastLoginUserInfo and getUserInfos rely
 * on.
 */
package com.ng.mp.laoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	private SQLiteOpenHelper helper;
	
	public DBHelper(Context context) {
		helper = new DBOpenHelper(context);
	} 

	private SQLiteDatabase getDb() {
		return helper.getWritableDatabase();
	}
	
	/**
	 * Rows are matched by lapassport to choose between insert and update, but the update itself
	 * targets the row whose uunique_tag equals the argument.
	 */
	public void saveUser(String lapassport, String passport,String password, String name, String head_url, String uunique_tag) {
		
		UserInfo info = new UserInfo( lapassport, passport, password , name, head_url, uunique_tag, 1);

		SQLiteDatabase db = getDb();
		
		
		ContentValues values = new ContentValues();
		values.put("login_state", 0);
		// Every row at login_state 1 is reset to 0 first, so afterwards only the row written below
		// can still hold the flag.
		int count = db.update(DBOpenHelper.TABLE_USER_INFO, values, "login_state = ?", new String[]{"1"});
		System.out.println(count);

		
		String sql = "SELECT COUNT(*) FROM " + DBOpenHelper.TABLE_USER_INFO + " WHERE lapassport = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lapassport});
		
		UserInfoBuilder builder = new UserInfoBuilder();
		ContentValues conValues = builder.deconstruct(info);
		
		
		// COUNT(*) always yields one row; a count of 0 means no account with this lapassport
		// exists yet, so a full row is inserted.
		if (cursor.moveToNext() && cursor.getLong(0) == 0) {
			db.insert(DBOpenHelper.TABLE_USER_INFO, null, conValues);
		} else {
			// A null or empty passport or password is dropped from the update so the stored value
			// is kept instead of being blanked.
			if (passport == null || passport.length() == 0) {
				conValues.remove("passport");
			}
			
			if (password == null || password.length() == 0) {
				conValues.remove("password");
			}
			
			db.update(DBOpenHelper.TABLE_USER_INFO, conValues, "uunique_tag = ?", new String[]{uunique_tag});
			
		}
		cursor.close();
		db.close();
	}

	public List<UserInfo> getUserInfos() {
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		SQLiteDatabase db = getDb();
		// login_state DESC puts the flagged account first, followed by the others in no defined
		// order.
		Cursor cursor = db.query(DBOpenHelper.TABLE_USER_INFO, null, null, null, null, null, "login_state DESC");
		UserInfoBuilder builder = new UserInfoBuilder();
		while(cursor.moveToNext()) {
			UserInfo info = builder.build(cursor);
			
			userInfos.add(info);
		}
		cursor.close();
		db.close();
		return userInfos;
	}
	public UserInfo getLastLoginUserInfo() {
		UserInfo info = null;
		SQLiteDatabase db = getDb();
		Cursor cursor = db.query(DBOpenHelper.TABLE_USER_INFO, null, "login_state = ?", new String[]{"1"}, null, null, null);
		UserInfoBuilder builder = new UserInfoBuilder();
		// Only the first matching row is built; null is returned when no account is flagged.
		while(cursor.moveToNext()) {
			info = builder.build(cursor);
			break;
		}
		cursor.close();
		db.close();
		return info;
	}
	
	public void removeUserInfo(UserInfo info) {
		SQLiteDatabase db = getDb();
		db.delete(DBOpenHelper.TABLE_USER_INFO, "uunique_tag = ?", new String[]{info.getUunique_tag()});
		db.close();
	}
	public void saveUserDetail(UserDetail userDetail) {
		SQLiteDatabase db = getDb();
		// Delete and insert run in one transaction, so the table holds at most this single detail
		// row afterwards.
		db.beginTransaction();
		db.delete(DBOpenHelper.TABLE_USER_DETAIL, null, null);
		UserDetailBuilder builder = new UserDetailBuilder();
		ContentValues values = builder.deconstruct(userDetail);
		db.insert(DBOpenHelper.TABLE_USER_DETAIL, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public UserDetail getUserDetail(){
		UserDetail userDetail = null;
		SQLiteDatabase db = getDb();
		Cursor cursor = db.query(DBOpenHelper.TABLE_USER_DETAIL, null, null, null, null, null, null);
		UserDetailBuilder builder = new UserDetailBuilder();
		while(cursor.moveToNext()) {
			// Only the first row is read; null when nothing has been saved.
			userDetail = builder.build(cursor);
			break;
		}
		cursor.close();
		db.close();
		return userDetail;
	}
	
	public void removeUserDetail() {
		SQLiteDatabase db = getDb();
		db.delete(DBOpenHelper.TABLE_USER_DETAIL, null, null);
		db.close();
	}
}
