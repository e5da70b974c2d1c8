/*
 * Caches one text value per stock symbol in a local SQLite table and returns it only while it is
 * no more than thirty days old. A lookup opens a writable database through the nested open helper
 * and upper-cases the symbol. It then reads the first matching row, deletes the symbol's rows once
 * they pass the age limit, and closes the helper before returning. The helper is closed at the end
 * of every lookup, including failed ones, so the database field is reopened by open() on each
 * call.
 */
package com.calvinor.android.smartstock.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BasicInfoStore {
    private final Context		context;
    
    public SmartStockOpenHelper dbHelper;
    public SQLiteDatabase		database;
    
    public static final class CachedInfo {
        public String info;
        /**
         * Milliseconds since the epoch, compared directly against System.currentTimeMillis() when
         * deciding whether a row has expired.
         */
        long lastUpdated;
        
        public CachedInfo(String info, long lastUpdated) {
            super();
            this.info = info;
            this.lastUpdated = lastUpdated;
        }
    }
    
    public static final class SmartStockOpenHelper extends SQLiteOpenHelper {
  
        private static final String DATABASE_NAME = "SmartStock_Default_DB";
        /**
         * Raising this makes onUpgrade run on existing installs, which drops and recreates the
         * table and discards every cached row.
         */
        private static final int    DATABASE_VERSION = 1;


        // Database creation sql statement
        private static final String TABLE_CREATE = "create table IF NOT EXISTS basicinfo ("
        	+ "_id integer primary key autoincrement, "
        	+ "symbol text not null, "
        	+ "info text, "
        	+ "lastUpdated long);";
  
        SmartStockOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
  
        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE);
        }
  
        @Override
        public final void onUpgrade(SQLiteDatabase db,
                        int oldVersion, int newVersion) {
            // Upgrade does no migration: old rows are thrown away and an empty table of the
            // current shape is created.
            db.execSQL("DROP TABLE IF EXISTS basicinfo");
            db.execSQL(TABLE_CREATE);
        }
    }

    public BasicInfoStore(Context context) {
        this.context = context;
        this.dbHelper = new SmartStockOpenHelper(this.context);
    }
    
    /**
     * Returns null in three cases: no row for the symbol, a row older than thirty days, or any
     * exception. A null symbol throws on toUpperCase and ends up in the catch as well.
     */
    public final CachedInfo getBasicInfo(String symbol) {
        CachedInfo cachedInfo = null;
        try {
            open();
            String info = null;
            long lastUpdated = 0;
            boolean shoulDelete = false;
            // The query compares with '=', so only rows stored under the upper-cased symbol will
            // match.
            symbol = symbol.toUpperCase();
            Cursor cursor = database.query(true, "basicinfo", new String[] { "symbol", "info", "lastUpdated" },
                            "symbol=?", new String[] { symbol },
                            null, null, null, null);
            if (cursor != null) {
                // Only the first matching row is read, but the delete below removes every row for
                // the symbol.
                if (cursor.moveToFirst()) {
                    info = cursor.getString(
                            cursor.getColumnIndex("info"));
                    lastUpdated = cursor.getLong(
                            cursor.getColumnIndex("lastUpdated"));
                    long currentTime = System.currentTimeMillis();
                    // 大于一个月就扔了
                    if (currentTime - lastUpdated > 1000 * 86400 * 30L) {
                        info = null;
                        shoulDelete = true;
                    }
                }
                cursor.close();
            }
            
            // The delete runs after the cursor is closed, so the expired row is gone before the
            // method returns null.
            if (shoulDelete) {
                database.delete("basicinfo", "symbol=?", new String[] { symbol });
            }

            if (info != null) {
            	cachedInfo = new CachedInfo(info, lastUpdated);
            }
            
            
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return from the catch.
            dbHelper.close();
        }
        
        return cachedInfo;
    }
    
    /**
     * The first call may create the database file and run onCreate. Returns this so calls can be
     * chained.
     */
    public final BasicInfoStore open() throws SQLException {
        this.database = this.dbHelper.getWritableDatabase();
        return this;
    }
    
    
}
