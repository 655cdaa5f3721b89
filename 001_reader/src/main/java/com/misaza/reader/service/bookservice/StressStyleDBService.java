package com.misaza.reader.service.bookservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.misaza.reader.common.db.AbstractDBService;
import com.misaza.reader.sdk.ColorService;

import java.util.LinkedList;
import java.util.List;

/**
 * Uses the same Stress.db file as StressDBService.
 */
public class StressStyleDBService extends AbstractDBService {
	private String tableName = "StressStyle";

	public StressStyleDBService(Context context) {
		super(context, StressDBService.dbName);
	}

	/**
	 * A style without an id gets one from the database; one with an id replaces that row. times is
	 * set to now, which puts this style first in loadStyles.
	 */
	public void saveStyle(StressStyle style) {
		SQLiteStatement statement = get("INSERT OR REPLACE INTO " + tableName
				+ " ("
				+ "id, userId, name, bgColor, fgColor, textColor, dataType, isDefault, times) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? )");

		synchronized (statement) {
			int index = 0;
			bindLong(statement, ++index, style.id);
			bindString(statement, ++index, style.userId);
			bindString(statement, ++index, style.name);

			// Colors are stored as ints widened to long, and a null color as -1. On read,
			// createStressStyle turns a stored -1 back into a null color.
			bindLong(statement, ++index, style.backgroundColor == null ? -1L : style.backgroundColor.intValue());
			bindLong(statement, ++index, style.foregroundColor == null ? -1L : style.foregroundColor.intValue());
			bindLong(statement, ++index, style.textColor == null ? -1L : style.textColor.intValue());
			bindLong(statement, ++index, (long) style.dataType.intValue());

			bindLong(statement, ++index, (long) style.isDefault.intValue());
			bindLong(statement, ++index, System.currentTimeMillis());
			statement.execute();
		}
	}

	public List<StressStyle> loadStyles(String userId) {
		List<StressStyle> list = new LinkedList<StressStyle>();
		String sql = "SELECT id, userId, name, bgColor,fgColor, textColor, dataType, isDefault, times FROM "
				+ tableName + " where userId = ? order by times desc";
		Cursor cursor = null;
		try {
			// String.valueOf turns a null userId into the text "null", which is then matched as an
			// ordinary value.
			cursor = myDatabase.rawQuery(sql, new String[] { String.valueOf(userId) });
			while (cursor.moveToNext()) {
				list.add(createStressStyle(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	private StressStyle createStressStyle(Cursor cursor) {
		StressStyle style = new StressStyle();
		int index = 0;
		style.id = cursor.getLong(index++);
		style.userId = cursor.getString(index++);
		style.name = cursor.getString(index++);

		Long bg = cursor.getLong(index++);
		style.backgroundColor = bg == -1 ? null : new ColorService(bg.intValue());
		Long fg = cursor.getLong(index++);
		style.foregroundColor = fg == -1 ? null : new ColorService(fg.intValue());
		Long text = cursor.getLong(index++);
		style.textColor = text == -1 ? null : new ColorService(text.intValue());

		style.dataType = cursor.getInt(index++);
		style.isDefault = cursor.getInt(index++);
		style.times = cursor.getLong(index++);
		return style;
	}

	@Override
	public void migrate() {
		// Runs from the super constructor, before tableName is set.
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS StressStyle (id INTEGER PRIMARY KEY, userId TEXT, name TEXT,"
				+ " bgColor INTEGER, fgColor INTEGER, textColor INTEGER, dataType INTEGER, isDefault INTEGER, times INTEGER)");
	}
}
