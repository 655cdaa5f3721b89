/*
 * Stores text marks of one mark type in that type's own table of the shared "Stress.db" SQLite
 * database. Each instance picks its table from the type given to the constructor, so all seven
 * types share one schema but never each other's rows. Reads build a SELECT whose column order must
 * match createStress, which maps each row back to a Stress. Writes go through saveStress, which
 * calls isExistStress to choose between insert and update. migrate creates every table while the
 * database version is still 0.
 */
package com.misaza.reader.service.stress;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.misaza.reader.common.db.AbstractDBService;
import com.misaza.reader.common.db.SQLiteService;
import com.misaza.reader.sdk.BookStress;
import com.misaza.reader.sdk.BookStressQuery;
import com.misaza.reader.service.text.struct.entity.Position;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 绘画DBService<br/>
 * 功能：对sqlite数据库表的创建，更新处理
 *
 */
public class StressDBService extends AbstractDBService {

    /**
     * Every instance opens this same file; only the table name differs between mark types.
     */
    public static final String dbName = "Stress.db";
    
    private BookStress.StressType stressType;
    
    private String tableName;
    
    public StressDBService(Context context, BookStress.StressType stressType) {
        super(context, dbName);
        this.stressType = stressType;
        
        // This must follow the stressType assignment, because getTableName reads that field; for a
        // type with no case the name is null.
        this.tableName = getTableName();
    }

    /**
     * Returns every row of this type's table, unfiltered and unordered. Each row is tagged with
     * this instance's type, because the type is not a stored column.
     */
    public List<Stress> loadALLStresses() {
        List<Stress> result = new LinkedList<Stress>();
        
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT").append(" id, userId, bookId, content, ")
        .append(" commentContent, startNumber, endNumber, ")
        .append(" textColor, backgroundColor, styleType, ")
        .append(" createTime, modifyTime")
        .append(" FROM " + tableName);
          
        Cursor cursor = null;
        try {
            cursor = myDatabase.rawQuery(sb.toString(), null);
            while(cursor.moveToNext()) {
                Stress s = createStress(cursor);
                s.stressType = this.stressType;
                result.add(s);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Returns one page of this type's rows, newest modifyTime first, filtered by user, book or
     * both when the query sets them. Filter values are passed as bound arguments, in the same
     * order their placeholders are appended.
     */
    public List<Stress> loadStresses(BookStressQuery query) {
        List<Stress> stresss = new LinkedList<Stress>();
        
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT").append(" id, userId, bookId, content, ")
        .append(" commentContent, startNumber, endNumber, ")
        .append(" textColor, backgroundColor, styleType, ")
        .append(" createTime, modifyTime")
        .append(" FROM " + tableName);
        
        
        StringBuilder condition = new StringBuilder();
        List<String> args = new ArrayList<String>();
        if(query.getUserId() != null) {
            condition.append(" userId = ?");
            args.add(String.valueOf(query.getUserId()));
        }
        
        if (query.getBookId() != null) {
            if (condition.length() > 0) {
                condition.append(" and ");
                condition.append(" bookId = ?");
            } else {                  
                condition.append(" bookId = ?");
            }
            args.add(String.valueOf(query.getBookId()));
        }
        
        // With neither filter set, no WHERE is written and every row is paged.
        if (condition.length() > 0) {
            sb.append(" WHERE ").append(condition);
        }
        
        sb.append(" order by modifyTime desc");
        // The offset is count times pageIndex, so pages are numbered from 0. With count 20 and
        // pageIndex 2 this writes "LIMIT 40 , 20", which skips 40 rows and returns the next 20.
        sb.append(" LIMIT " + query.getCount() * query.getPageIndex() + " , " + query.getCount());
        
        Cursor cursor = null;
        try {
            cursor = myDatabase.rawQuery(sb.toString(), args.toArray(new String[0]));
            while(cursor.moveToNext()) {
                Stress s = createStress(cursor);
                s.stressType = this.stressType;
                stresss.add(s);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stresss;
    }
    
    /**
     * Counts rows under the same user and book filters as loadStresses, without paging, so a
     * caller can tell how many pages exist.
     */
    public int loadStressesCount(BookStressQuery query) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT count(*) as n")
        .append(" FROM " + tableName);
        
        StringBuilder sbCondition = new StringBuilder();
        List<String> args = new ArrayList<String>();
        if(query.getUserId() != null) {
            sbCondition.append(" userId = ?");
            args.add(String.valueOf(query.getUserId()));
        }
        
        if (query.getBookId() != null) {
            if (sbCondition.length() > 0) {
                sbCondition.append(" and ");
            }                                  
            sbCondition.append(" bookId = ?");
            args.add(String.valueOf(query.getBookId()));
        }
        
        if (sbCondition.length() > 0) {
            sb.append(" WHERE ").append(sbCondition);
        }
        
        Cursor cursor = null;
        try {
            cursor = myDatabase.rawQuery(sb.toString(), args.toArray(new String[0]));
            // count(*) yields one row, read by index as the count; the 0 fallback covers a cursor
            // with no row.
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Hands the per-row loop to the inherited executeAsTransaction. The return value is always 0;
     * the ids that saveStress returns are not collected.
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
     * Writes one mark and returns its row id. The existence check runs first, so a mark whose id
     * is already stored is updated in place rather than inserted twice. A new mark keeps the id it
     * carries, because that id is bound into the INTEGER PRIMARY KEY column.
     */
    public long saveStress(Stress stress) {
        long stressId = stress.id;
        boolean isNewStress = !isExistStress(stressId);

        SQLiteStatement stmt;
        if (isNewStress) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName)
            .append(" (id, userId, bookId, content, commentContent, ")
            .append(" startNumber, endNumber, ")
            .append(" textColor, backgroundColor, styleType, ")
            .append(" createTime, modifyTime, ")
            .append(" deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            stmt = get(sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(" UPDATE ").append(tableName).append(" SET userId=?, bookId=?, ")
            .append(" content=?, commentContent=?, startNumber=?, endNumber=?, ")
            .append(" textColor=?, backgroundColor=?, styleType=?,")
            .append(" modifyTime=?, deleted=? WHERE id=? ");
            stmt = get(sb.toString());
        }

        // Parameters are bound by position. On insert the id is bound first; on update it is bound
        // last, for the WHERE clause. Both statements list the other columns in the same order,
        // except createTime, which only the insert sets, so an update keeps the stored one.
        int index = 1;
        if(isNewStress){
            stmt.bindLong(index++,stress.id);
        }
        // Android's bindString rejects null, so userId and bookId must be set; they fill NOT NULL
        // columns. The other values go through the SQLiteService helpers.
        stmt.bindString(index++, stress.userId);
        stmt.bindString(index++, stress.bookId);
        SQLiteService.bindString(stmt, index++, stress.content);
        SQLiteService.bindString(stmt, index++, stress.commentContent);
        // Start and end are stored as the single numbers that Position.currentNumber gives, and
        // createStress rebuilds them with fromNumber.
        SQLiteService.bindLong(stmt, index++, stress.textStart.currentNumber());
        SQLiteService.bindLong(stmt, index++, stress.textEnd.currentNumber());
        SQLiteService.bindString(stmt, index++, stress.textColor);
        SQLiteService.bindString(stmt, index++, stress.backgroundColor);
        SQLiteService.bindInteger(stmt, index++, stress.styleType);
        if (isNewStress) {
            SQLiteService.bindLong(stmt, index++, System.currentTimeMillis());
        }
        SQLiteService.bindLong(stmt, index++, stress.getModifyTime());
        SQLiteService.bindInteger(stmt, index++, stress.deleted);

        // The insert binds 13 values and leaves index at 14. The update binds 12, with the id last
        // at position 12 for the WHERE clause.
        if (!isNewStress) {
            SQLiteService.bindLong(stmt, index++, stress.id);
        }

        // executeInsert returns the new rowid. If it throws, the error is logged, not rethrown,
        // and the mark's own id is returned instead.
        if (isNewStress) {
            try {
                return stmt.executeInsert();
            } catch (Exception e) {
            	String error = e.getMessage();
            	Log.d("tag", "executeInsert : " + error);
            	e.printStackTrace();
            }
            return stress.id;
        } else {
            stmt.execute();
            return stressId;
        }
    }

    /**
     * Reports whether a row with this id exists in this type's table. The long id is written into
     * the SQL text directly, not bound.
     */
    public boolean isExistStress(long id) {
        String sql = " select * FROM " + tableName + " WHERE id = " + id;
        
        Cursor cursor = null;
        try {
            cursor = myDatabase.rawQuery(sql, null);
            return cursor.moveToNext();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteStress(Stress stress) {
        String sql = " DELETE FROM " + tableName + " WHERE id = ? ";
        SQLiteStatement s = get(sql);
        // Holding the statement's lock keeps another thread from rebinding this object between the
        // bind and the execute. The affected row count is only logged.
        synchronized (s) {
            s.bindLong(1, stress.id);
            int result = s.executeUpdateDelete();
            Log.d("tag", "deleteCloudStress : " + result);
        }
    }

    /**
     * Changes only commentContent; modifyTime and every other column keep their stored values.
     */
    public void updateStressComment(Stress stress) {
        String sql = " update " + tableName
                + " set commentContent=? WHERE id=?";
        SQLiteStatement s = get(sql);
        synchronized (s) {
            s.bindString(1, stress.commentContent);
            s.bindLong(2, stress.id);
            s.execute();
        }
    }

    /**
     * Upgrades version 0 to 1 by creating the tables inside one transaction; a version of 1 or
     * more returns at once with nothing changed.
     */
    @Override
    public void migrate() {
        final int version = myDatabase.getVersion();
        if (version >= 1) {
            return;
        }

        myDatabase.beginTransaction();
        switch(version) {
        case 0:
            createTables();
        }
        myDatabase.setTransactionSuccessful();
        myDatabase.setVersion(1);
        myDatabase.endTransaction();
        // VACUUM runs after endTransaction because SQLite does not allow it inside a transaction.
        myDatabase.execSQL("VACUUM");
    }    
    
    private String getTableName() {
        return getTableName(stressType);
    }
    
    /**
     * Maps each mark type to its table name. A type with no case returns null, and a null type
     * throws from the switch.
     */
    private String getTableName(BookStress.StressType stressType) {
        switch (stressType) {
        case BookMark: return "BookMark2";
        case StressLine: return "StressLine2";
        case Stress: return "Stress2";
        case StressComment: return "StressComment2";
        case StressNote: return "StressNote2";
        case correct: return "correct2";
        case translateNote: return "translateNote2";
        }
        return null;
    }

    /**
     * Creates seven tables with identical columns, one per mapped type. IF NOT EXISTS lets this
     * run over a file that already holds some of them.
     */
    private void createTables() {
        String createTablePrefix = "CREATE TABLE IF NOT EXISTS ";
        String endSql = "(id INTEGER PRIMARY KEY,"
                + "userId TEXT NOT NULL,"
                + "bookId INTEGER NOT NULL,"
                + "content TEXT  NOT NULL,"
                + "commentContent TEXT,"
                + "startNumber INTEGER NOT NULL,"
                + "endNumber INTEGER NOT NULL,"
                + "textColor TEXT,"
                + "backgroundColor TEXT,"
                + "styleType INTEGER,"
                + "createTime INTEGER NOT NULL,"
                + "modifyTime INTEGER NOT NULL,"
                + "deleted INTEGER NOT NULL"
                + ")";
        String sql1 = createTablePrefix + getTableName(BookStress.StressType.BookMark) + endSql;
        myDatabase.execSQL(sql1);
        
        String sql2 = createTablePrefix + getTableName(BookStress.StressType.Stress) + endSql;
        myDatabase.execSQL(sql2);
        
        String sql3 = createTablePrefix + getTableName(BookStress.StressType.StressComment) + endSql;
        myDatabase.execSQL(sql3);
        
        String sql4 = createTablePrefix + getTableName(BookStress.StressType.StressLine) + endSql;
        myDatabase.execSQL(sql4);
        
        String sql5 = createTablePrefix + getTableName(BookStress.StressType.translateNote) + endSql;
        myDatabase.execSQL(sql5);
        
        String sql6 = createTablePrefix + getTableName(BookStress.StressType.StressNote) + endSql;
        myDatabase.execSQL(sql6);
        
        String sql7 = createTablePrefix + getTableName(BookStress.StressType.correct) + endSql;
        myDatabase.execSQL(sql7);
    }
    
    /**
     * Reads columns by index, so the order must match the SELECT in loadALLStresses and
     * loadStresses: 0 is id through 9 styleType, then 10 createTime and 11 modifyTime. deleted is
     * not selected, so it is not read back, and stressType is set by the caller.
     */
    private Stress createStress(Cursor cursor) {
        Stress stress = new Stress();
        int n = 0;
        stress.id = cursor.getLong(n++);
        stress.userId = cursor.getString(n++);
        stress.bookId = cursor.getString(n++);
        stress.content = cursor.getString(n++);
        stress.commentContent = cursor.getString(n++);
        Long startNumber = cursor.getLong(n++);
        Long endNumber = cursor.getLong(n++);
        stress.textColor = cursor.getString(n++);
        stress.backgroundColor = cursor.getString(n++);
        stress.styleType = cursor.getInt(n++);
        
        // Each position starts as (0, 0, 0) and is then overwritten from the stored number.
        Position start = new Position(0, 0, 0);
        start.fromNumber(startNumber);
        stress.textStart = start;
        
        Position end = new Position(0, 0, 0);
        end.fromNumber(endNumber);
        stress.textEnd = end;
        
        stress.createTime = cursor.getLong(n++);
        stress.modifyTime = cursor.getLong(n++);
        return stress;
    }
}
