/*
 * Stores settings as text rows in a SQLite table named config, keyed by user id, group name and
 * setting name, on top of the database that AbstractDBService opens. Single values are written
 * with a precompiled INSERT OR REPLACE, read with a parameterized query, and removed singly or by
 * group. The compiled statements are shared fields, so the methods that use them are synchronized
 * to keep each bind and execute together.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.misaza.reader.common.db.AbstractDBService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConfigDBService extends AbstractDBService {
	public static final String CONFIG_DB = "config.db";
	
	public ConfigDBService(Context context) {
		super(context, CONFIG_DB);
	}
	
	/**
	 * A database at version 1 or above is left untouched. From version 0 the table is created
	 * inside a transaction: createTables sets the version to 2, then the final setVersion(1)
	 * leaves it at 1 before the commit, so the next open returns early.
	 */
	@Override
	public void migrate() {
		int version = myDatabase.getVersion();
		if (version >= 1) {
			return;
		}
		myDatabase.beginTransaction();
		switch (version) {
            case 0:
                this.createTables(version);
                break;
		}
		myDatabase.setTransactionSuccessful();
		myDatabase.setVersion(1);
		myDatabase.endTransaction();
	}
	//config pk(userId,groupName,name)
	public void createTables(int version) {
		switch (version) {
		case 0:
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS config (userId varchar, groupName VARCHAR, name VARCHAR, value VARCHAR, PRIMARY KEY(userId, groupName, name) )");
			break;
		}
		myDatabase.setVersion(2);
	}
	public synchronized List<String> listForGroupName(String userId) {
		final LinkedList<String> groups = new LinkedList<String>();
		final Cursor cursor = myDatabase.rawQuery(
				"SELECT DISTINCT groupName FROM config where userId = ?",
				new String[]{userId});
		while (cursor.moveToNext()) {
			groups.add(cursor.getString(0));
		}
		cursor.close();
		return groups;
	}
	public synchronized List<String> listNameByGroupName(String userId,String groupName) {
		final LinkedList<String> names = new LinkedList<String>();
		final Cursor cursor = myDatabase.rawQuery(
				"SELECT name FROM config WHERE groupName = ? and userId = ?",
				new String[]{groupName,userId});
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}
	
	/**
	 * Binds groupName and then userId, matching the placeholder order of the DELETE. An
	 * SQLException is printed and otherwise ignored.
	 */
	public synchronized void removeGroup(String userId,String groupName) {
		myDeleteGroupStatement.bindString(1, groupName);
		myDeleteGroupStatement.bindString(2, userId);
		try {
			myDeleteGroupStatement.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each entry joins name and value with a NUL character, so name a and value 5 become a, NUL,
	 * 5, and a null value becomes the text null. An SQLException while querying yields an empty
	 * immutable list.
	 */
	public synchronized List<String> loadValuesByGroupName(String userId,String groupName) {
		final List<String> values = new LinkedList<String>();
		try {
			final Cursor cursor = myDatabase.rawQuery(
					"SELECT name,value FROM config WHERE groupName = ? and userId = ?", 
					new String[]{groupName,userId});
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0) + '\0' + cursor.getString(1));
			}
			cursor.close();
			return values;
		} catch (SQLException e) {
			return Collections.emptyList();
		}
	}
	
	/**
	 * The primary key allows at most one matching row, so the first row holds the value. Returns
	 * null when there is no row or the query throws SQLException.
	 */
	public synchronized String getValue(String userId,String groupName,String name) {
		String sql = 
				"SELECT value FROM config WHERE groupName = ? AND name = ? and userId = ?";
		try {
			Cursor cursor = myDatabase.rawQuery(sql, new String[] { groupName,
					name,userId });
			if (cursor.moveToNext()) {
				String value = cursor.getString(0);
				cursor.close();
				return value;
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Since (userId, groupName, name) is the primary key, INSERT OR REPLACE overwrites an existing
	 * row instead of adding a second one. The bind order matches the statement's column list.
	 */
	public synchronized void setValue(String userId,String groupName, String name, String value) {
		int index = 1;
		mySetValueStatement.bindString(index++, userId);	
		mySetValueStatement.bindString(index++, groupName);
		mySetValueStatement.bindString(index++, name);
		mySetValueStatement.bindString(index++, value);
		try {
			mySetValueStatement.execute();
			sendChangeEvent(groupName,name,value);
		} catch (SQLException e) {
		}
	}
	
	public synchronized void unsetValue(String userId,String  groupName,String name) {
		int index = 1;	
		// bound in the statement's order: groupName, name, userId
		myUnsetValueStatement.bindString(index++, groupName);
		myUnsetValueStatement.bindString(index++, name);
		myUnsetValueStatement.bindString(index++, userId);	
		try {
			myUnsetValueStatement.execute();
			sendChangeEvent(groupName,name,null);
		} catch (SQLException e) {
		}
	}
	
	private void sendChangeEvent(String groupName,String name,String value){
		
	}
	/**
	 * Field initializers run after the superclass constructor. So myDatabase must be open by then,
	 * and the config table must already exist, because compiling a statement against a missing
	 * table fails.
	 */
	private SQLiteStatement mySetValueStatement = 
			myDatabase
			.compileStatement("INSERT OR REPLACE INTO config (userId, groupName, name, value) VALUES (?, ?, ?, ?)");
	private SQLiteStatement myUnsetValueStatement = 
			myDatabase
			.compileStatement("DELETE FROM config WHERE groupName = ? AND name = ? and userId = ?");
	private SQLiteStatement myDeleteGroupStatement = 
			myDatabase
			.compileStatement("DELETE FROM config WHERE groupName = ? and userId = ?");
}
