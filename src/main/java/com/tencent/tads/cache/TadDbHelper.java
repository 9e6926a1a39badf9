/*
 * Owns the SQLite database with the one fodder table that CacheRecord reads and writes. A static
 * instance is built at class load from whichever application context is available. The static
 * query2, insert, update2 and delete2 wrappers run against it and catch every exception, so
 * failures surface only as null or -1, or not at all for update2.
 */
package com.tencent.tads.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.ContextHolder;
import com.tencent.tads.utility.TadUtil;

public class TadDbHelper extends SQLiteOpenHelper {
  
  private static final int DB_VER = 10;
  private static final String DB_NAME = "omgad.db";
  private static final String TABLE_SPLASH_FODDER = "splash";
  private static final String TAG = "TadDBHelper";
  private static TadDbHelper instance = new TadDbHelper(TadUtil.CONTEXT != null ? TadUtil.CONTEXT : ContextHolder.getApplicationContext());
  
  /**
   * vid is NOT NULL UNIQUE, which makes it the key for every where clause in CacheRecord and makes
   * a second insert with the same vid fail.
   */
  private String createSql = "CREATE TABLE IF NOT EXISTS "+ TABLE_SPLASH_FODDER + " (_id integer primary key autoincrement, url varchar(256),vid varchar(64) NOT NULL UNIQUE,size integer,time long,md_abs varchar(32),progress integer)";
  
  private TadDbHelper(Context context) {
    super(context, DB_NAME, null, DB_VER);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
    // A failed create is tried once more; only if the retry also fails is the first exception
    // logged.
    try {
      db.execSQL(createSql);
    } catch (Throwable e) {
      try {
        db.execSQL(createSql);
      } catch (Throwable ex) {
        SLog.e(TAG, "create db error.", e);
      }
    }
  }

  /**
   * Any version change drops and recreates the table, so every cached row is discarded rather than
   * migrated.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    SLog.d(TAG, "onUpgrade, oldVersion: " + oldVersion + ", newVersion: "  +newVersion);
    try {
      String tableName = TABLE_SPLASH_FODDER;
      db.execSQL("DROP TABLE " + tableName);
      SLog.d(TAG, "onUpgrade, drop old table, tableName: " + tableName);
      
      db.execSQL(createSql);
      SLog.d(TAG, "onUpgrade, create new table, tableName: " + tableName);
    } catch (Throwable e) {
      SLog.e(TAG, "upgrade db error.", e);
    }
  }
  
  /**
   * Returns null if opening or querying fails, so callers must check for null and close the cursor
   * themselves.
   */
  public static Cursor query2(String[] columns, String selection,
      String[] selectionArgs, String groupBy, String having, String orderBy) {
    Cursor cursor = null;
    try {
      cursor = instance.getReadableDatabase().query(TABLE_SPLASH_FODDER, columns, selection, selectionArgs, groupBy, having, orderBy);
    } catch (Throwable e) {}
    return cursor;
  }
  
  /**
   * -1 on failure, including a duplicate vid.
   */
  public static long insert(ContentValues values) {
    long res = -1;
    try {
      res = instance.getWritableDatabase().insert(TABLE_SPLASH_FODDER, null, values);
    } catch (Throwable e) {
      SLog.e(TAG, "insert error.", e);
    }
    return res;
  }
  
  public static void update2(ContentValues values, String whereClause, String[] whereArgs) {
    try {
      instance.getWritableDatabase().update(TABLE_SPLASH_FODDER, values, whereClause, whereArgs);
    } catch (Throwable e) {}
  }
  
  public static int delete2(String whereClause,
      String[] whereArgs) {
    // -1 signals failure; otherwise the number of rows removed.
    int res = -1;
    try {
      res = instance.getWritableDatabase().delete(TABLE_SPLASH_FODDER, whereClause, whereArgs);
    } catch (Throwable e) {}
    return res;
  }
}
