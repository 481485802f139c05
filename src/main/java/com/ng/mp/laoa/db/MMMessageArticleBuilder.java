/*
 * Converts one article of a multi-article message to and from a tb_message_articles row, where
 * _message_id links it to its parent tb_message row and _index gives its position.
 */
package com.ng.mp.laoa.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ng.mp.laoa.model.MMMessageArticle;

public class MMMessageArticleBuilder extends DBBuilder<MMMessageArticle> {

	@Override
	public MMMessageArticle build(Cursor c) {
		MMMessageArticle item = new MMMessageArticle();
		item.setContentUrl(c.getString(c.getColumnIndex("_contentUrl")));
		item.setCover(c.getString(c.getColumnIndex("_cover")));
		item.setDigest(c.getString(c.getColumnIndex("_digest")));
		// _index is read back because getMessages orders articles by it.
		item.setIndex(c.getInt(c.getColumnIndex("_index")));
		item.setMessage_id(c.getInt(c.getColumnIndex("_message_id")));
		item.setTitle(c.getString(c.getColumnIndex("_title")));
		return item;
	}

	@Override
	public ContentValues deconstruct(MMMessageArticle t) {	
		// _id is not written, so SQLite assigns each inserted article its own key.
		ContentValues values = new ContentValues();
		
		values.put("_contentUrl", t.getContentUrl());
		values.put("_cover", t.getCover());
		values.put("_digest", t.getDigest());
		values.put("_index", t.getIndex());
		values.put("_message_id", t.getMessage_id());
		values.put("_title", t.getTitle());
		
		return values;
	}

}
