/*
 * Schema version for per-user databases; changing it drops their tables.
 */
package com.ng.mp.laoa.db;

public class DBConfig {
	public static final int DB_VESION = 45;
}
