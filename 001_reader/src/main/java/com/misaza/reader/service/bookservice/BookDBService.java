/*
 * Keeps books and per-user reading positions in SQLite. The base class's get supplies prepared
 * statements and its bind helpers fill them. migrate creates both tables once and marks the
 * database as version 1, and the other methods rely on those tables existing. Saves and history
 * writes use prepared statements that are locked while they are bound and run. Reads use raw
 * queries whose cursors are always closed in finally. A history is read with getBookReadHistory,
 * added with storeBookReadHistory when it is absent, and changed later through
 * updateBookReadHistory by its id.
 */
package com.misaza.reader.service.bookservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.misaza.reader.common.db.AbstractDBService;
import com.misaza.reader.data.bookmodel.BookEntity;

/**
 * Books and reading histories, in Book.db. A book is keyed by its bookId; a history has one row
 * per user and book, with an id given by the database.
 */
public class BookDBService extends AbstractDBService {
	public static final String dbName = "Book.db";

	public BookDBService(Context context) {
		super(context, dbName);
	}

	/**
	 * A book with the same bookId is replaced, so every field, times included, is the one saved
	 * last.
	 */
	public void saveBook(BookEntity book) {
		SQLiteStatement statement = get("INSERT OR REPLACE INTO Book (bookId, bookName, path, type, times) VALUES (?, ?, ?, ?, ?)");
		// Binding and executing happen under the statement's lock, so threads that get the same
		// statement object cannot mix their parameters.
		synchronized (statement) {
			int index = 0;
			bindString(statement, ++index, book.bookId);
			bindString(statement, ++index, book.bookName);
			bindString(statement, ++index, book.path);
			bindString(statement, ++index, book.type);
			bindLong(statement, ++index, book.times);
			statement.executeInsert();
		}
	}

	public int countBook() {
		Cursor cursor = myDatabase.rawQuery("SELECT count(*) FROM Book", null);
		try {
			// count(*) always yields one row; the 0 covers a cursor with none.
			return cursor.moveToNext() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns null when no book has this bookId.
	 */
	public BookEntity getBookByBookId(String bookId) {
		return loadBook("bookId = ?", bookId);
	}

	/**
	 * Returns the first book stored with this path, or null.
	 */
	public BookEntity getBookByPath(String path) {
		return loadBook("path = ?", path);
	}

	private BookEntity loadBook(String condition, String value) {
		// condition is always one of the two fixed fragments from the getters, and only value
		// comes from the caller, bound as a parameter. LIMIT 1 picks a single row when several
		// books share a path.
		Cursor cursor = myDatabase.rawQuery("SELECT bookId, bookName, path, type, times FROM Book WHERE " + condition + " LIMIT 1",
				new String[] { value });
		try {
			if (!cursor.moveToNext()) {
				return null;
			}
			BookEntity book = new BookEntity();
			int index = 0;
			book.bookId = cursor.getString(index++);
			book.bookName = cursor.getString(index++);
			book.path = cursor.getString(index++);
			book.type = cursor.getString(index++);
			// The times column may be NULL in the Book table, so it is read as null rather than as
			// 0.
			book.times = cursor.isNull(index) ? null : cursor.getLong(index);
			return book;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns null when this user has no history for the book.
	 */
	public BookEntity.BookReadHistory getBookReadHistory(String bookId, String userId) {
		// UNIQUE (userId, bookId) allows at most one matching row, so the first row is the whole
		// answer.
		Cursor cursor = myDatabase.rawQuery("SELECT id, userId, bookId, paragraphIndex, elementIndex, times FROM BookReadHistory"
				+ " WHERE bookId = ? AND userId = ?", new String[] { bookId, userId });
		try {
			if (!cursor.moveToNext()) {
				return null;
			}
			BookEntity.BookReadHistory history = new BookEntity.BookReadHistory();
			int index = 0;
			history.id = cursor.getInt(index++);
			history.userId = cursor.getString(index++);
			history.bookId = cursor.getString(index++);
			history.paragraphIndex = cursor.getInt(index++);
			history.elementIndex = cursor.getInt(index++);
			// times is NOT NULL in the schema, so it needs no null check, unlike Book.times.
			history.times = cursor.getLong(index++);
			return history;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Adds the history and sets its id to the new row's id. times is set to now.
	 */
	public void storeBookReadHistory(BookEntity.BookReadHistory history) {
		// Because of UNIQUE (userId, bookId), this is for a pair that has no history yet. An
		// existing history is changed through updateBookReadHistory using its id.
		SQLiteStatement statement = get("INSERT INTO BookReadHistory (userId, bookId, paragraphIndex, elementIndex, times) VALUES (?, ?, ?, ?, ?)");
		synchronized (statement) {
			history.times = System.currentTimeMillis();
			int index = 0;
			bindString(statement, ++index, history.userId);
			bindString(statement, ++index, history.bookId);
			bindInteger(statement, ++index, history.paragraphIndex);
			bindInteger(statement, ++index, history.elementIndex);
			statement.bindLong(++index, history.times);
			// The AUTOINCREMENT row id becomes the key that updateBookReadHistory matches on.
			history.id = (int) statement.executeInsert();
		}
	}

	/**
	 * Writes the position of the history with this id. times is set to now.
	 */
	public void updateBookReadHistory(BookEntity.BookReadHistory history) {
		SQLiteStatement statement = get("UPDATE BookReadHistory SET paragraphIndex = ?, elementIndex = ?, times = ? WHERE id = ?");
		synchronized (statement) {
			history.times = System.currentTimeMillis();
			int index = 0;
			bindInteger(statement, ++index, history.paragraphIndex);
			bindInteger(statement, ++index, history.elementIndex);
			statement.bindLong(++index, history.times);
			bindInteger(statement, ++index, history.id);
			// An id that matches no row updates nothing and raises no error.
			statement.executeUpdateDelete();
		}
	}

	@Override
	public void migrate() {
		// A new database reports version 0, so the tables are created on the first open only.
		// Later opens at version 1 return here.
		if (myDatabase.getVersion() >= 1) {
			return;
		}
		myDatabase.beginTransaction();
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Book (bookId TEXT PRIMARY KEY, bookName TEXT, path TEXT, type TEXT, times INTEGER)");
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookReadHistory (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT NOT NULL,"
				+ " bookId TEXT NOT NULL, paragraphIndex INTEGER, elementIndex INTEGER, times INTEGER NOT NULL, UNIQUE (userId, bookId))");
		// The version is set inside the transaction, so it is committed together with the tables.
		myDatabase.setVersion(1);
		myDatabase.setTransactionSuccessful();
		myDatabase.endTransaction();
	}
}
