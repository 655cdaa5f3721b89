/*
 * Static helpers that bind a nullable String, Integer or Long to a 1-based parameter index of a
 * compiled statement, choosing bindNull when the value is null. Integer and Long both go through
 * bindLong, as SQLite stores integers as 64-bit.
 */
package com.misaza.reader.common.db;

import android.database.sqlite.SQLiteStatement;

/**
 * Bind helpers for compiled statements. Unlike SQLiteStatement.bindString, which throws on null,
 * these bind SQL NULL for a null value.
 */
public abstract class SQLiteService {

	public static void bindString(SQLiteStatement statement, int index, String value) {
		if (value != null) {
			statement.bindString(index, value);
		} else {
			statement.bindNull(index);
		}
	}

	public static void bindInteger(SQLiteStatement statement, int index, Integer value) {
		if (value != null) {
			statement.bindLong(index, value.longValue());
		} else {
			statement.bindNull(index);
		}
	}

	public static void bindLong(SQLiteStatement statement, int index, Long value) {
		if (value != null) {
			statement.bindLong(index, value.longValue());
		} else {
			statement.bindNull(index);
		}
	}
}
