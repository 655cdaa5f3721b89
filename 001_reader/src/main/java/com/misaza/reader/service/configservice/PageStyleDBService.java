/*
 * Keeps page styles in the SQLite table PageStyle through the AbstractDBService base. The read
 * methods turn each row into a PageStyle with createPageStyle, which depends on the column order
 * of their SELECT lists. The write methods bind parameters to a statement obtained from get() and
 * execute it while holding that statement's lock. migrate creates the table and sets the database
 * version to 1.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.misaza.reader.common.db.AbstractDBService;
import com.misaza.reader.sdk.PageStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义颜色配置
 * 
 * 
 */
public class PageStyleDBService extends AbstractDBService {

	/**
	 * The name is passed to the base constructor and used in CREATE TABLE. The query strings spell
	 * PageStyle out literally, so the two must match.
	 */
	private static final String tableName = "PageStyle";

	public PageStyleDBService(Context context) {
		super(context, tableName);
	}

	public PageStyle loadPageStyleByName(String styleName) {
		final String sql = "SELECT styleName, backgroundValue, backgroundType, textColor, catalogColor, pageNumberColor, timeColor, nightDay, source FROM PageStyle WHERE styleName = ?";
		// If several rows share the name, only the first row is returned. The method returns null
		// when no row matches. The finally block closes the cursor on both paths.
		Cursor cursor = myDatabase.rawQuery(sql, new String[] { styleName });
		try {
			if (cursor.moveToNext())
				return createPageStyle(cursor);
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * 装载所有的字体样式
	 */
	public List<PageStyle> loadPageStyle() {
		// Returns an empty list when the table has no rows.
		Cursor cursor = myDatabase
				.rawQuery(
						"SELECT styleName, backgroundValue, backgroundType, textColor, catalogColor, pageNumberColor, timeColor, nightDay, source FROM PageStyle",
						null);
		List<PageStyle> pageStyles = new ArrayList<PageStyle>();
		try {
			while (cursor.moveToNext()) {
				pageStyles.add(createPageStyle(cursor));
			}
		} finally {
			cursor.close();
		}
		return pageStyles;
	}

	/**
	 * 保存用户自定义的颜色样式
	 * 
	 * @param pageStyle
	 */
	public void savePageStyleConfig(PageStyle pageStyle) {
		final SQLiteStatement statement = get("INSERT OR REPLACE INTO PageStyle (styleName, backgroundValue, backgroundType, textColor, catalogColor, pageNumberColor, timeColor, nightDay, source) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		synchronized (statement) {
			// SQLite parameters are 1-based, and the bind order follows the column list in the
			// INSERT. The three enum fields are stored as their int values, and createPageStyle
			// converts them back with valueOf.
			int index = 1;
			statement.bindString(index++, pageStyle.styleName);
			statement.bindString(index++, pageStyle.backgroundValue);
			statement.bindLong(index++, pageStyle.backgroundFillMode.getValue());
			statement.bindString(index++, pageStyle.textColor);
			statement.bindString(index++, pageStyle.catalogColor);
			statement.bindString(index++, pageStyle.pageNumberColor);
			statement.bindString(index++, pageStyle.timeColor);
			statement.bindLong(index++, pageStyle.nightDayMode.getValue());
			statement.bindLong(index++, pageStyle.source.getValue());
			statement.execute();
		}
	}

	/**
	 * 按来源删除样式
	 * 
	 * @param source
	 */
	public void deleteBySource(PageStyle.Source source) {
		// Removes every row whose source equals the enum's int value.
		final SQLiteStatement statement = get(" delete from PageStyle where source= ? ");
		synchronized (statement) {
			statement.bindLong(1, source.getValue());
			statement.execute();
		}
	}

	/**
	 * 按名称删除样式
	 */
	public void deleteByName(String styleName) {
		final SQLiteStatement statement = get(" delete from PageStyle where styleName= ? ");
		synchronized (statement) {
			statement.bindString(1, styleName);
			statement.execute();
		}
	}

	/**
	 * Builds one placeholder per name; for example, three names give " where styleName in(?,?,?)".
	 * An empty list returns before any SQL is built, since "in()" with no placeholders would not
	 * parse. The names are then bound 1-based in list order.
	 */
	public void deleteByNames(List<String> styleNames) {
		int length = styleNames.size();
		StringBuilder sb = new StringBuilder(" where styleName in(");
		if (length == 0) {
			return;
		}
		for (int i = 0; i < length; i++) {
			if (i == length - 1) {
				sb.append("?)");
				break;
			}
			sb.append("?,");
		}
		final SQLiteStatement statement = get(" delete from PageStyle"
				+ sb.toString());
		synchronized (statement) {
			for (int i = 0; i < length; i++) {
				statement.bindString(i + 1, styleNames.get(i));
			}
			statement.execute();
		}
	}

	/**
	 * 数据库升级
	 * 
	 */
	@Override
	public void migrate() {
		// The version is read before the transaction begins, and the table is created inside it.
		// VACUUM runs only after endTransaction because SQLite rejects VACUUM inside a
		// transaction.
		final int version = myDatabase.getVersion();
		myDatabase.beginTransaction();
		createTables();
		switch (version) {
		case 0:
			createTables();
		}
		myDatabase.setTransactionSuccessful();
		myDatabase.setVersion(1);
		myDatabase.endTransaction();
		myDatabase.execSQL("VACUUM");
	}

	private void createTables() {
		myDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ tableName
						+ " (styleName TEXT NOT NULL,backgroundValue TEXT NOT NULL,backgroundType TEXT NOT NULL,textColor TEXT NOT NULL,catalogColor TEXT NOT NULL,pageNumberColor TEXT NOT NULL,source INTEGER NOT NULL,nightDay INTEGER NOT NULL,timeColor TEXT NOT NULL)");
	}

	/**
	 * 创建字体样式
	 * 
	 * @param cursor
	 */
	private PageStyle createPageStyle(Cursor cursor) {
		// Columns are read by position in the order of the SELECT lists above, not the order
		// declared in createTables. Changing either SELECT therefore requires changing this
		// sequence.
		PageStyle pageStyle = new PageStyle();
		int index = 0;
		pageStyle.styleName = cursor.getString(index++);
		pageStyle.backgroundValue = cursor.getString(index++);
		pageStyle.backgroundFillMode = PageStyle.BackgroundFillMode.valueOf(cursor
				.getInt(index++));
		pageStyle.textColor = cursor.getString(index++);
		pageStyle.catalogColor = cursor.getString(index++);
		pageStyle.pageNumberColor = cursor.getString(index++);
		pageStyle.timeColor = cursor.getString(index++);
		pageStyle.nightDayMode = PageStyle.NightDayMode.valueOf(cursor.getInt(index++));
		pageStyle.source = PageStyle.Source.valueOf(cursor.getInt(index++));
		return pageStyle;
	}
}
