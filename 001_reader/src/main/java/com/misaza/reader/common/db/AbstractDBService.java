/*
 * The constructor opens the database privately and runs migrate(). get() then hands out compiled
 * statements cached by their exact SQL text. executeAsTransaction groups a batch of work into one
 * commit or rollback.
 */
package com.misaza.reader.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the database services: opens (or creates) the named database in the app's database
 * directory and brings its schema up to date through migrate() before the constructor returns,
 * so subclass field initialisers may already compile statements against their tables.
 */
public abstract class AbstractDBService extends SQLiteService {
	protected final SQLiteDatabase myDatabase;

	/** One compiled statement per SQL string; callers lock on the statement while binding. */
	private final Map<String, SQLiteStatement> myStatements = new HashMap<String, SQLiteStatement>();

	protected AbstractDBService(Context context, String dbName) {
		myDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		// Runs from this constructor, before any subclass field initialiser, so a migrate override
		// still sees its own fields as null or zero.
		migrate();
	}

	/**
	 * Creates or upgrades the tables; called once from the constructor.
	 */
	public abstract void migrate();

	/**
	 * Compiles sql on first use and returns the same object to every caller and thread afterwards;
	 * the map lock covers only lookup and insertion, not binding.
	 */
	protected SQLiteStatement get(String sql) {
		synchronized (myStatements) {
			SQLiteStatement statement = myStatements.get(sql);
			if (statement == null) {
				statement = myDatabase.compileStatement(sql);
				myStatements.put(sql, statement);
			}
			return statement;
		}
	}

	/**
	 * Runs the task in one transaction, committed when the task returns normally and rolled back
	 * when it throws.
	 */
	protected void executeAsTransaction(Runnable task) {
		myDatabase.beginTransaction();
		try {
			task.run();
			// Reached only when run() returned normally; without this mark, endTransaction rolls
			// the work back.
			myDatabase.setTransactionSuccessful();
		} finally {
			myDatabase.endTransaction();
		}
	}
}
