/*
 * Maps the single UserDetail record to and from a tb_user_detail row, one column per property,
 * with names that must match the CREATE TABLE in DBOpenHelper. build is used by
 * DBHelper.getUserDetail on the first row of a query, and deconstruct by DBHelper.saveUserDetail
 * before its insert.
 */
package com.ng.mp.laoa.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ng.mp.laoa.model.UserDetail;

public class UserDetailBuilder extends DBBuilder<UserDetail>{

	/**
	 * 构造函数
	 */
	public UserDetailBuilder() {
		
	}
	
	@Override
	public UserDetail build(Cursor c) {
		// Every column is read by name, so a column renamed in DBOpenHelper without changing this
		// method makes getColumnIndex return -1 for it.
		UserDetail userDetail = new UserDetail();
		// Getter and setter names carry a U prefix while the column names do not; each line pairs
		// them by hand.
		userDetail.setUaccessToken(c.getString(c.getColumnIndex("accessToken")));
		// Expiry and update times are read as long to match the LONG columns, and lastMoney as
		// double for the DOUBLE column.
		userDetail.setUaccessTokenExpriedTime(c.getLong(c.getColumnIndex("accessTokenExpriedTime")));
		userDetail.setUaddress(c.getString(c.getColumnIndex("address")));
		userDetail.setUadvancedDev(c.getInt(c.getColumnIndex("advancedDev")));
		userDetail.setUadvancedDevUrl(c.getString(c.getColumnIndex("advancedDevUrl")));
		userDetail.setUexpiredTime(c.getLong(c.getColumnIndex("expiredTime")));
		userDetail.setUfansCount(c.getInt(c.getColumnIndex("fansCount")));
		userDetail.setUforwardToken(c.getString(c.getColumnIndex("forwardToken")));
		userDetail.setUforwardUrl(c.getString(c.getColumnIndex("forwardUrl")));
		userDetail.setUheadUrl(c.getString(c.getColumnIndex("headUrl")));
		userDetail.setUhomeContent(c.getString(c.getColumnIndex("homeContent")));
		userDetail.setUlastMoney(c.getDouble(c.getColumnIndex("lastMoney")));
		userDetail.setUlastUpdateAnalyTime(c.getLong(c.getColumnIndex("lastUpdateAnalyTime")));
		userDetail.setUmobile(c.getString(c.getColumnIndex("mobile")));
		userDetail.setUname(c.getString(c.getColumnIndex("name")));
		userDetail.setUpassPort(c.getString(c.getColumnIndex("passPort")));
		userDetail.setUpersonWx(c.getString(c.getColumnIndex("personWx")));
		userDetail.setUprotectStatus(c.getInt(c.getColumnIndex("protectStatus")));
		userDetail.setUqrcodeUrl(c.getString(c.getColumnIndex("qrcodeUrl")));
		userDetail.setUselfHome(c.getString(c.getColumnIndex("selfHome")));
		userDetail.setUselfMenu(c.getInt(c.getColumnIndex("selfMenu")));
		userDetail.setUshareHome(c.getString(c.getColumnIndex("shareHome")));
		userDetail.setUshareUrl(c.getString(c.getColumnIndex("shareUrl")));
		userDetail.setUsignature(c.getString(c.getColumnIndex("signature")));
		userDetail.setUsupportToken(c.getString(c.getColumnIndex("supportToken")));
		userDetail.setUsupportUrl(c.getString(c.getColumnIndex("supportUrl")));
		// type is a VARCHAR column here and is handled as a string, unlike the int type of
		// messages.
		userDetail.setUtype(c.getString(c.getColumnIndex("type")));
		userDetail.setUuniqueTag(c.getString(c.getColumnIndex("uniqueTag")));
		userDetail.setUweibo(c.getString(c.getColumnIndex("weibo")));
		userDetail.setUwxAlias(c.getString(c.getColumnIndex("wxAlias")));
		return userDetail;
	}

	@Override
	public ContentValues deconstruct(UserDetail detail) {
		ContentValues values = new ContentValues();
		// A null detail yields an empty ContentValues instead of throwing.
		if (detail != null) {
			values.put("accessToken", detail.getUaccessToken());
			values.put("accessTokenExpriedTime", detail.getUaccessTokenExpriedTime());
			values.put("address", detail.getUaddress());
			values.put("advancedDev", detail.getUadvancedDev());
			values.put("advancedDevUrl", detail.getUadvancedDevUrl());
			values.put("expiredTime", detail.getUexpiredTime());
			values.put("fansCount", detail.getUfansCount());
			values.put("forwardToken", detail.getUforwardToken());
			values.put("forwardUrl", detail.getUforwardUrl());
			values.put("headUrl", detail.getUheadUrl());
			values.put("homeContent", detail.getUhomeContent());
			values.put("lastMoney", detail.getUlastMoney());
			values.put("lastUpdateAnalyTime", detail.getUlastUpdateAnalyTime());
			values.put("mobile", detail.getUmobile());
			values.put("name", detail.getUname());
			values.put("passPort", detail.getUpassPort());
			values.put("personWx", detail.getUpersonWx());
			values.put("qrcodeUrl", detail.getUqrcodeUrl());
			values.put("selfHome", detail.getUselfHome());
			values.put("selfMenu", detail.getUselfMenu());
			// Puts are keyed by column name, so their order differing from build has no effect.
			values.put("shareUrl", detail.getUshareUrl());
			values.put("shareHome", detail.getUshareHome());
			values.put("signature", detail.getUsignature());
			values.put("supportToken", detail.getUsupportToken());
			values.put("supportUrl", detail.getUsupportUrl());
			values.put("type", detail.getUtype());
			values.put("uniqueTag", detail.getUuniqueTag());
			values.put("weibo", detail.getUweibo());
			values.put("wxAlias", detail.getUwxAlias());
			values.put("protectStatus", detail.getUprotectStatus());
		}
		// Thirty columns are written here and read in build; _id is the only table column left out
		// on both sides, so each insert receives a fresh key from SQLite.
		return values;
	}
}
