/*
 * Contract for converting one model type to and from a database row.
 */
package com.ng.mp.laoa.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DBBuilder<T> {
	
	public abstract T build(Cursor c);
	
	public abstract ContentValues deconstruct(T t);
	

}
