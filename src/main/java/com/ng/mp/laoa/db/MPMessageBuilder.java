/*
 * Converts an MPMessage to and from a tb_message row, covering every column except is_last_message
 * and p_fakeid, which UserDBHelper adds on write and reads separately.
 */
package com.ng.mp.laoa.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ng.mp.laoa.model.MPMessage;

public class MPMessageBuilder extends DBBuilder<MPMessage> {

	@Override
	public MPMessage build(Cursor c) {
		MPMessage message = new MPMessage();
		message.setContent(c.getString(c.getColumnIndex("content")));
		message.setDataTime(c.getString(c.getColumnIndex("dataTime")));
		message.setFakeid(c.getString(c.getColumnIndex("fakeid")));
		message.setNickName(c.getString(c.getColumnIndex("nickName")));
		message.setPlayLength(c.getInt(c.getColumnIndex("playLength")));
		message.setType(c.getInt(c.getColumnIndex("type")));
		message.setId(c.getInt(c.getColumnIndex("_id")));
		return message;
	}

	@Override
	public ContentValues deconstruct(MPMessage t) {
		ContentValues values = new ContentValues();
		// The message id is written as _id, the table's primary key, so addMessage compares
		// incoming ids with stored _id values to skip rows already present.
		values.put("_id", t.getId());
		values.put("content", t.getContent());
		values.put("dataTime", t.getDataTime());
		values.put("fakeid", t.getFakeid());
		values.put("nickName", t.getNickName());
		values.put("playLength", t.getPlayLength());
		values.put("type", t.getType());
		return values;
	}

}
