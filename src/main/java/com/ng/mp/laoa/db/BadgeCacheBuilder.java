/*
 * Maps between a BadgeCache and one row of tb_badge_cache, reading and writing its fakeid key and
 * last_messsage_id columns.
 */
package com.ng.mp.laoa.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ng.mp.laoa.model.BadgeCache;

public class BadgeCacheBuilder extends DBBuilder<BadgeCache> {

	@Override
	public BadgeCache build(Cursor c) {
		BadgeCache badgeCache = new BadgeCache();
		badgeCache.setFakeid(c.getString(c.getColumnIndex("fakeid")));
		// The column name must keep the exact spelling used in the CREATE TABLE for
		// tb_badge_cache, or getColumnIndex returns -1.
		badgeCache.setLastMessageId(c.getInt(c.getColumnIndex("last_messsage_id")));
		return badgeCache;
	}

	@Override
	public ContentValues deconstruct(BadgeCache t) {
		ContentValues values = new ContentValues();
		values.put("last_messsage_id", t.getLastMessageId());
		values.put("fakeid", t.getFakeid());
		return values;
	}

}
