/*
 * Maps UserInfo to and from database rows: build reads seven columns of the cursor's current row
 * into a new UserInfo, and deconstruct writes the same seven columns into ContentValues. Both use
 * identical column names, so a UserInfo written through deconstruct comes back unchanged through
 * build.
 */
package com.ng.mp.laoa.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ng.mp.laoa.model.UserInfo;

public class UserInfoBuilder extends DBBuilder<UserInfo>{

	@Override
	public UserInfo build(Cursor c) {
		// Reads only the row the cursor is already positioned on; moving the cursor is left to the
		// caller.
		UserInfo info = new UserInfo();
		
		info.setHead_url(c.getString(c.getColumnIndex("head_url")));
		info.setLogin_state(c.getInt(c.getColumnIndex("login_state")));
		info.setName(c.getString(c.getColumnIndex("name")));
		info.setPassport(c.getString(c.getColumnIndex("passport")));		
		info.setPassword(c.getString(c.getColumnIndex("password")));
		info.setUunique_tag(c.getString(c.getColumnIndex("uunique_tag")));
		info.setLapassport(c.getString(c.getColumnIndex("lapassport")));
		
		return info;
	}

	@Override
	public ContentValues deconstruct(UserInfo t) {
		ContentValues values = new ContentValues();
		
		values.put("head_url", t.getHead_url());
		values.put("name", t.getName());
		values.put("passport", t.getPassport());
		values.put("password", t.getPassword());
		values.put("uunique_tag", t.getUunique_tag());
		values.put("login_state", t.getLogin_state());
		values.put("lapassport", t.getLapassport());
		
		return values;
	}

}
