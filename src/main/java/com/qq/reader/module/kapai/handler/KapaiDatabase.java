/*
 * Keeps a local SQLite table with one row per book id, holding a card state and the last time the
 * card page was entered. A lazily built singleton opens the database through a DatabaseHelper
 * subclass that creates the table and a unique index on bid. queryState reads a row, and saveState
 * updates the row or inserts one. Both methods close the shared database handle in finally after
 * each call.
 */
package com.qq.reader.module.kapai.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.module.kapai.bean.KapaiStateBean;

/**
 * 本书卡牌状态数据库
 */

public class KapaiDatabase {
    /**
     * The field is static but assigned in the private constructor, which runs once when the holder
     * class creates the instance.
     */
    private static DatabaseHelper database;
    /**
     * Database version passed to the open helper.
     */
    private final int version = 1;
    private final int schemaVersion = 1;

    public static KapaiDatabase getInstance() {
        // The holder class loads on the first call, so the instance is built lazily, and JVM class
        // initialization runs that creation only once.
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static KapaiDatabase instance = new KapaiDatabase();
    }

    private KapaiDatabase() {
        database = new KapaiDbOpenHelper(CommonConfig.kapaiInfoDbPath, null, version);
    }

    private class KapaiDbOpenHelper extends DatabaseHelper {
        public KapaiDbOpenHelper(String dbName, SQLiteDatabase.CursorFactory factory, int version) {
            super(dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            createTable(db);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersionNum,
                      int newVersionNum) {
        }
    }

    private void createTable(SQLiteDatabase db) {
        String thisBookKapaiSQL = "create table if not exists thisBookKapai (" +
                "_id integer primary key autoincrement," +
                "bid text not null," +
                "kapai_state integer default 0," +
                "last_enter_kapai_page_time long default 0" +
                ");";
        db.execSQL(thisBookKapaiSQL);
        // The unique index allows at most one row per bid, which lets saveState treat the first
        // matching row as the book's row.
        String indexSql = "CREATE UNIQUE INDEX unique_index_bid ON thisBookKapai (bid);";

        db.execSQL(indexSql);
    }

    /**
     * 读取信息
     *
     * @param bookId 书id
     * @return 卡牌帮助类
     */
    public KapaiStateBean queryState(String bookId) {
        Cursor cursor = null;
        try {
            KapaiStateBean info = null;
            // Returns null when no row matches or when the query throws; the exception is logged
            // and not rethrown.
            cursor = database.getDatabase().query("thisBookKapai",
                    new String[]{"bid", "kapai_state", "last_enter_kapai_page_time"},
                    "bid= ?",
                    new String[]{bookId}, null, null, null);
            if (cursor.moveToFirst()) {
                info = new KapaiStateBean(cursor.getString(cursor.getColumnIndex("bid")));
                info.setState(cursor.getInt(cursor.getColumnIndex("kapai_state")));
                info.setLastEnterTime(cursor.getLong(cursor.getColumnIndex("last_enter_kapai_page_time")));
            }
            // The finally block still runs after this return, so the cursor and database are
            // closed.
            return info;
        } catch (Exception e) {
            MonitorLog.error("DB", "queryThisBookKapai with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.closeDatabase();
            }
        }
        return null;
    }

    /**
     * save/update kapai info
     *
     * @param info
     */
    public void saveState(KapaiStateBean info) {
        // Null beans and empty book ids are skipped, since bid is the row key and cannot be null.
        if (info == null || TextUtils.isEmpty(info.getBookId())) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getDatabase();
            cursor = db.query("thisBookKapai", new String[]{"_id"},
                    "bid = ?", new String[]{info.getBookId()}, null, null, null);
            if (null != cursor) {
                ContentValues val = new ContentValues();
                // A state of -1 and a last-enter time of 0 or less leave that column unchanged, so
                // a caller can update one field alone. On insert, an omitted column takes its
                // default of 0.
                if (info.getState() != -1) {
                    val.put("kapai_state", info.getState());
                }
                if (info.getLastEnterTime() > 0) {
                    val.put("last_enter_kapai_page_time", info.getLastEnterTime());
                }
                // Updates the existing row by its _id; otherwise inserts a new row keyed by the
                // book id.
                if (cursor.moveToFirst()) {
                    db.update("thisBookKapai", val,
                            "_id=" + cursor.getLong(0), null);
                } else {
                    val.put("bid", info.getBookId());
                    db.insert("thisBookKapai", null, val);
                }
            }
        } catch (Exception e) {
            MonitorLog.error("DB", "updateKapaiInfo with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.closeDatabase();
            }
        }
    }

}
