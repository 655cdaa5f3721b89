/*
 * Stores one kind of highlight record (bookmark, stress line, note and so on) in a SQLite table
 * named after the StressType given to the constructor, inside the database file shared with the
 * other types. Reads build a filtered, paged SELECT and map each row by column position through
 * createStress, so the SELECT column list and createStress must keep the same order. A save first
 * checks whether the id exists and then binds an INSERT or an UPDATE, and saveStresss runs a whole
 * batch inside executeAsTransaction. migrate creates all seven tables at schema version 0 and then
 * marks the database as version 1.
 */
package com.misaza.reader.service.bookservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.misaza.reader.common.db.AbstractDBService;
import com.misaza.reader.common.db.SQLiteService;
import com.misaza.reader.service.text.struct.entity.Position;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StressDBService extends AbstractDBService {
	/**
	 * StressStyleDBService opens the same file, so its StressStyle table sits beside these tables.
	 */
	public static final String dbName = "Stress.db";
	private Stress.StressType stressType;
	/**
	 * Fixed at construction from stressType; it is null when getTableName reaches its default
	 * branch.
	 */
	private String tableName;

	public StressDBService(Context context, Stress.StressType type) {
		super(context, dbName);
		this.stressType = type;
		tableName = getTableName();
	}

	/**
	 * Returns one page, newest modifyTime first. The userId and bookId filters are joined with AND
	 * when both are set; with neither, every row of the type is read. count and pageIndex are unboxed here, so both must be non-null.
	 */
	public List<Stress> loadStresses(StressQueryParameter query) {
		List<Stress> list = new LinkedList<Stress>();
		StringBuilder sql = new StringBuilder("SELECT").append(" id, userId, bookId, content, ")
				.append(" commentcontent, startParagraphIndex, startElementIndex, ")
				.append(" endParagraphIndex, endElementIndex, ").append(" createTime, modifyTime").append(" FROM " + tableName);
		// Each "?" added to condition is paired with the value added to args at the same position,
		// so the two must always be appended together.
		StringBuilder condition = new StringBuilder();
		List<String> args = new ArrayList<String>();
		
		if (query.userId != null) {
			condition.append(" userId = ?");
			args.add(query.userId);
		}
		if (query.bookId != null) {
			if (condition.length() > 0) {
				condition.append(" and ");
				condition.append(" bookId = ?");
			} else {
				condition.append(" bookId = ?");
			}
			args.add(query.bookId);
		}

		if (condition.length() > 0) {
			sql.append(" WHERE ").append(condition);
		}
		// The offset is count times pageIndex, so pages are zero-based: count 20 and pageIndex 2
		// give "LIMIT 40 , 20", which returns rows 41 to 60.
		sql.append(" order by modifyTime desc").append(" LIMIT " + query.count * query.pageIndex + " , " + query.count);
		Cursor cursor = null;
		try {
			cursor = myDatabase.rawQuery(sql.toString(), args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				Stress stress = createStress(cursor);
				// stressType is not a column, so it comes from this service's type.
				stress.stressType = this.stressType;
				list.add(stress);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Applies the same userId and bookId filters as loadStresses but ignores count and pageIndex,
	 * giving the total number of matching rows rather than the size of one page.
	 */
	public int loadStressesCount(StressQueryParameter query) {
		StringBuilder sql = new StringBuilder("SELECT count(*) as n").append(" FROM " + tableName);
		StringBuilder condition = new StringBuilder();
		List<String> args = new ArrayList<String>();
		if (query.userId != null) {
			condition.append(" userId = ?");
			args.add(query.userId);
		}
		if (query.bookId != null) {
			if (condition.length() > 0) {
				condition.append(" and ");
			}
			condition.append(" bookId = ?");
			args.add(query.bookId);
		}
		if (condition.length() > 0) {
			sql.append(" WHERE ").append(condition);
		}

		Cursor cursor = null;
		try {
			cursor = myDatabase.rawQuery(sql.toString(), args.toArray(new String[0]));
			// count(*) yields one row even when nothing matches, so the else branch is only a
			// fallback.
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * All saves in the batch share one transaction through executeAsTransaction; the return value
	 * is 0 whatever was saved.
	 */
	public int saveStresss(final List<Stress> stresss) {
		executeAsTransaction(new Runnable() {
			@Override
			public void run() {
				batchSaveStress(stresss);
			}
		});

		return 0;
	}

	private void batchSaveStress(List<Stress> stresss) {
		for (Stress stress : stresss) {
			Log.d("aaa", "stress : " + stress.id);
			saveStress(stress);
		}
	}

	/**
	 * Returns stress.id unchanged, because the id is supplied by the caller on insert and is not
	 * generated by the database.
	 */
	public long saveStress(Stress stress) {
		long id = stress.id;
		boolean exist = isExistStress(id);
		SQLiteStatement statement = null;
		if (!exist) {
			statement = get("INSERT INTO "
					+ tableName
					+ "  (id, userId, bookId, content, commentcontent, "
					+ " startParagraphIndex, startElementIndex, "
					+ "endParagraphIndex, endElementIndex,"
					+ " createTime, modifyTime, deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		} else {
			statement = get(" UPDATE " + tableName + " SET userId=?, bookId=?, "
					+ " content=?, commentcontent=?, startParagraphIndex=?, startElementIndex=?, "
					+ " endParagraphIndex=?, endElementIndex=?," + " modifyTime=?, deleted=? WHERE id=? ");

		}

		synchronized (statement) {
			// index is incremented before each bind, so placeholders are numbered from 1. An
			// INSERT has 12 parameters: id 1, userId 2 and so on up to createTime 10, modifyTime
			// 11 and deleted 12. An UPDATE has 11: userId 1 up to modifyTime 9, deleted 10 and id
			// 11 in the WHERE clause.
			int index = 0;
			if (!exist) {
				statement.bindLong(++index, stress.id);
			}
			// SQLiteStatement.bindString rejects null, so userId and bookId must be set, which
			// also matches their NOT NULL columns.
			statement.bindString(++index, stress.userId);
			statement.bindString(++index, stress.bookId);

			SQLiteService.bindString(statement, ++index, stress.content);
			SQLiteService.bindString(statement, ++index, stress.commentContent);

			SQLiteService.bindInteger(statement, ++index, stress.textStart.getParagraphIndex());
			SQLiteService.bindInteger(statement, ++index, stress.textStart.getElementIndex());
			SQLiteService.bindInteger(statement, ++index, stress.textEnd.getParagraphIndex());
			SQLiteService.bindInteger(statement, ++index, stress.textEnd.getElementIndex());
			// An update keeps the row's createTime.
			if (!exist) {
				// createTime is taken from the clock at insert time, while modifyTime always comes
				// from the record itself.
				SQLiteService.bindLong(statement, ++index, System.currentTimeMillis());
			}
			SQLiteService.bindLong(statement, ++index, stress.getModifyTime());
			SQLiteService.bindInteger(statement, ++index, stress.deleted);

			if(exist){
			SQLiteService.bindLong(statement, ++index, stress.id);
			}  
			if (!exist) {
				statement.executeInsert();
			} else {
				statement.execute();
			}
		}
		return id;
	}

	/**
	 * id is a long, so it is appended to the SQL as plain digits rather than bound; any matching
	 * row counts as existing.
	 */
	public boolean isExistStress(long id) {
		String sql = " select * FROM " + tableName + " WHERE id = " + id;
		Cursor cursor = null;
		try {
			cursor = myDatabase.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public void deleteStress(Stress stress) {
		SQLiteStatement statement = get(" DELETE FROM " + tableName + " WHERE id = ? ");
		synchronized (statement) {
			statement.bindLong(1, stress.id);
			int count = statement.executeUpdateDelete();
			Log.d("tag", "deleteStress : " + count);
		}
	}

	/**
	 * Only commentcontent changes; modifyTime and every other column keep their stored values.
	 * commentContent must not be null, because bindString rejects null.
	 */
	public void updateStressComment(Stress stress) {
		SQLiteStatement statement = get(" update " + tableName + " set commentcontent=? WHERE id=?");
		synchronized (statement) {
			statement.bindString(1, stress.commentContent);
			statement.bindLong(2, stress.id);
			statement.execute();
		}
	}

	@Override
	public void migrate() {
		int version = myDatabase.getVersion();

		// A database already at version 1 or higher returns here, so the tables are not created
		// again and VACUUM does not run a second time.
		if (version >= 1) {
			return;
		}

		myDatabase.beginTransaction();

		switch (version) {
		case 0:
			createTables();
			break;
		}
		myDatabase.setTransactionSuccessful();
		// The version is set before endTransaction, so it is committed together with the new
		// tables.
		myDatabase.setVersion(1);
		myDatabase.endTransaction();
		// VACUUM runs after endTransaction because SQLite cannot vacuum from inside a transaction.
		myDatabase.execSQL("VACUUM");
	}

	private String getTableName() {
		return getTableName(this.stressType);
	}

	/**
	 * createTables uses these same names, so a new StressType needs a case here and a CREATE
	 * statement there, or its tableName is null.
	 */
	private String getTableName(Stress.StressType stressType) {
		switch (stressType) {
		case BookMark:
			return "BookMark";
		case StressLine:
			return "StressLine";
		case Stress:
			return "Stress";
		case StressComment:
			return "StressComment";
		case StressNote:
			return "StressNote";
		case correct:
			return "correct";
		case translateNote:
			return "translateNote";
		default:
			return null;
		}
	}

	private void createTables() {
		String create = "CREATE TABLE IF NOT EXISTS ";
		// Every type's table gets this identical column list; deleted is written by saveStress but
		// not read back by createStress.
		String columns = "(id INTEGER PRIMARY KEY,"
				+ "userId TEXT NOT NULL,"
				+ "bookId INTEGER NOT NULL,"
				+ "content TEXT  NOT NULL,"
				+ "commentcontent TEXT,"
				+ "startParagraphIndex INTEGER NOT NULL,"
				+ "startElementIndex INTEGER NOT NULL,"
				+ "endParagraphIndex INTEGER NOT NULL,"
				+ "endElementIndex INTEGER NOT NULL,"
				+ "createTime INTEGER NOT NULL,"
				+ "modifyTime INTEGER NOT NULL,"
				+ "deleted INTEGER NOT NULL)";
		myDatabase.execSQL(create + getTableName(Stress.StressType.BookMark) + columns);
		myDatabase.execSQL(create + getTableName(Stress.StressType.Stress) + columns);
		myDatabase.execSQL(create + getTableName(Stress.StressType.StressComment) + columns);
		myDatabase.execSQL(create + getTableName(Stress.StressType.StressLine) + columns);
		myDatabase.execSQL(create + getTableName(Stress.StressType.translateNote) + columns);
		myDatabase.execSQL(create + getTableName(Stress.StressType.StressNote) + columns);
		myDatabase.execSQL(create + getTableName(Stress.StressType.correct) + columns);
	}

	/**
	 * Columns are read by position in the order of the SELECT in loadStresses. Java evaluates
	 * arguments from left to right, so each Position receives its paragraph index first and its
	 * element index second.
	 */
	private Stress createStress(Cursor cursor) {
		Stress stress = new Stress();
		int index = 0;
		stress.id = cursor.getLong(index++);
		stress.userId = cursor.getString(index++);
		stress.bookId = cursor.getString(index++);

		stress.content = cursor.getString(index++);
		stress.commentContent = cursor.getString(index++);

		stress.textStart = new Position(cursor.getInt(index++), cursor.getInt(index++));
		stress.textEnd = new Position(cursor.getInt(index++), cursor.getInt(index++));
		stress.createTime = cursor.getLong(index++);
		stress.modifyTime = cursor.getLong(index++);
		return stress;
	}

}
