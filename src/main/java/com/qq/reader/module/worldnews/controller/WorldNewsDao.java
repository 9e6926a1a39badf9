/*
 * Stores world-news models in one SQLite table, worldNews, through a lazily created singleton
 * whose helper creates and upgrades the database file. Each operation gets the database from the
 * helper and calls release afterwards in a finally block. Writes skip rows that already exist,
 * insert by order id and insertAll by the id column, and insertAll trims the oldest rows once the
 * table passes 100 entries. Reads return models or order ids newest first by create time. Reads
 * and writes log exceptions instead of throwing them, so readers get an empty or partial list.
 */
package com.qq.reader.module.worldnews.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏消息数据库操作
 */
public class WorldNewsDao {

    /**
     * Static but assigned in the private constructor, so it is set when the singleton is first
     * built and is shared by every method.
     */
    private static DatabaseHelper dbHelper;

    private final int versionOne = 1;
    private final int versionTwo = 2;
    /**
     * Raising this needs a matching case in migrate, which only handles upgrades from version 1.
     */
    private final int databaseVersion = 2;

    // 字段
    private final String colId = "world_news_id";
    /**
     * These names are shared by createTable, migrateToVersion2, the writes and the reads, so
     * renaming one without a migration breaks existing database files.
     */
    private final String colOrderId = "world_news_order_id";
    private final String colBookId = "world_news_book_id";
    private final String colBookName = "world_news_book_name";
    private final String colCommentId = "world_news_comment_id";
    private final String colCreateTime = "world_news_create_time";
    private final String colRewardName = "world_news_reward_name";
    private final String colRewardAmount = "world_news_reward_amount";
    private final String colTreasure = "world_news_treasure";

    /**
     * 生成单例模式对象
     */
    public static class SingletonHolder {
        public static WorldNewsDao INSTANCE = new WorldNewsDao();
    }

    public static WorldNewsDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WorldNewsDao() {
        // AppConfig here is the common.config class, not the appconfig one the controller uses; no
        // cursor factory is given.
        dbHelper = new WorldNewsDbHelper(AppConfig.worldNewsDbPath, null, databaseVersion);
    }

    //创建表
    private void createTable(SQLiteDatabase db) {
        // The not-null text columns reject null values, so writing a model with a null order id,
        // book name, comment id or reward name makes insert return -1, which the writers log; "if
        // not exists" lets a repeat call pass.
        db.execSQL("create table if not exists " + "worldNews" + " ("
                + colId + " long default 0,"
                + colOrderId + " text not null,"
                + colBookId + " long default 0,"
                + colBookName + " text not null,"
                + colCommentId + " text not null,"
                + colCreateTime + " long default 0,"
                + colRewardName + " text not null,"
                + colRewardAmount + " long default 0,"
                + colTreasure + " text default null);");
    }

    //迁移数据库
    private void migrate(SQLiteDatabase db, int oldVersion) {
        // Only old version 1 has a case; any other old version leaves the switch with no change.
        switch (oldVersion) {
            case versionOne:
                migrateToVersion2(db);
                break;
        }
    }

    private void migrateToVersion2(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Only a query that succeeds with at least one row returns early, after setting the
            // version to 2. An empty table, or the error thrown when the column is missing,
            // reaches the ALTER TABLE below.
            cursor = db.rawQuery("select " + colTreasure + " from "
                    + "worldNews", null);
            if (cursor != null && cursor.getCount() > 0) {
                db.setVersion(versionTwo);
                return;
            }
        } catch (Exception e) {
            MonitorLog.log("DB", " update1To2 :" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The ALTER runs outside the try, so a failure here propagates out of onUpgrade.
        String sql = "ALTER TABLE " + "worldNews" + " ADD "
                + colTreasure + " text default null";
        db.execSQL(sql);
    }

    /**
     * 保存打赏信息
     */
    public synchronized void insert(WorldNewsModel msg) {

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            if (msg != null) {
                ContentValues values = null;
                sqLiteDatabase = dbHelper.getDatabase();
                values = new ContentValues();
                // This pairing of getters to columns (book id into the id column, message id into
                // the book id column, and so on) must mirror the cursor indices in queryAll, or
                // read-back models get swapped fields.
                values.put(colId, msg.getBookId());
                values.put(colOrderId, msg.getBillNo());
                values.put(colBookId, msg.getMessageId());
                values.put(colBookName, msg.getBookName());
                values.put(colCommentId, msg.getCategoryId());
                values.put(colCreateTime, msg.getTime());
                values.put(colRewardName, msg.getNickName());
                values.put(colRewardAmount, msg.getNum());
                values.put(colTreasure, msg.getGid());

                cursor = sqLiteDatabase.query("worldNews",
                        new String[]{colOrderId},
                        colOrderId + "= ?", new String[]{String.valueOf(msg.getBillNo())},
                        null, null, null);
                // A row with the same order id makes this return early; the finally block still
                // closes the cursor and releases the database.
                if (cursor != null && cursor.getCount() > 0) {
                    return;
                } else {
                    long result = sqLiteDatabase.insert(
                            "worldNews", null, values);
                    if (result < 0) {
                        MonitorLog.log("DB", "saveAndDelRepeatMessage with Error");
                    }
                }
            }
        } catch (Exception e) {
            MonitorLog.log("DB", "saveAndDelRepeatMessage with exception : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                // Exceptions from release are swallowed, so a failed release never escapes this
                // method.
                try {
                    dbHelper.release();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 批量保存打赏消息，超过100条时删除最早的10条
     */
    public synchronized void insertAll(ArrayList<WorldNewsModel> msgs) {

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            if (msgs != null && msgs.size() > 0) {
                long result = -1L;
                ContentValues values = null;
                sqLiteDatabase = dbHelper.getDatabase();
                for (int i = 0; i < msgs.size(); i++) {
                    WorldNewsModel msg = msgs.get(i);
                    values = new ContentValues();
                    values.put(colId, msg.getBookId());
                    values.put(colOrderId, msg.getBillNo());
                    values.put(colBookId, msg.getMessageId());
                    values.put(colBookName, msg.getBookName());
                    values.put(colCommentId, msg.getCategoryId());
                    values.put(colCreateTime, msg.getTime());
                    values.put(colRewardName, msg.getNickName());
                    values.put(colRewardAmount, msg.getNum());
                    values.put(colTreasure, msg.getGid());
                    // The previous pass's cursor is closed before reassignment, so at most one
                    // cursor is open and the finally block closes the last one.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Duplicates here are found by the id column, matched as a quoted literal of
                    // the book id, while insert matches order id; a skipped model does not stop
                    // the rest of the batch.
                    cursor = sqLiteDatabase.query("worldNews",
                            new String[]{colId},
                            colId + "= '" + msg.getBookId() + "'", null,
                            null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        continue;
                    } else {
                        result = sqLiteDatabase.insert(
                                "worldNews", null, values);
                        if (result < 0) {
                            MonitorLog.log("DB", "saveAndDelRepeatMessage with Error");
                        }
                    }
                }
                // When the table holds more than 100 rows, the 10 rows with the oldest create
                // time are deleted.
                if (DatabaseUtils.queryNumEntries(sqLiteDatabase, "worldNews") > 100) {
                    // Example: with 104 rows after the batch, the subquery picks the ids of the 10
                    // oldest create times and every row carrying them is deleted, leaving 94 when
                    // ids are unique; since one pass deletes at most those ids, a table of 150
                    // stays above 100.
                    sqLiteDatabase.execSQL("delete from " + "worldNews"
                            + " where " + colId
                            + " in (select " + colId
                            + " from " + "worldNews"
                            + " order by " + colCreateTime + " ASC limit 10)");
                }
            }
        } catch (Exception e) {
            MonitorLog.log("DB", "saveAndDelRepeatMessage with exception : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                try {
                    dbHelper.release();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 从DB获取全部打赏消息
     */
    public synchronized List<WorldNewsModel> queryAll() {
        // Rows are added as they are read, so an error midway returns the models read so far; an
        // empty table or an early failure gives an empty list, never null. The projection order
        // fixes the indices 0 to 8 used below.
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        List<WorldNewsModel> currentData = new ArrayList<>();
        try {
            sqLiteDatabase = dbHelper.getDatabase();
            cursor = sqLiteDatabase.query("worldNews", new String[]{
                    colId, colOrderId, colBookId, colBookName,
                    colCommentId, colCreateTime, colRewardName, colRewardAmount, colTreasure
            }, null, null, null, null, colCreateTime + " DESC");
            if (cursor.moveToFirst()) {
                do {
                    WorldNewsModel msg = new WorldNewsModel();
                    msg.setBookId(cursor.getLong(0));
                    msg.setBillNo(cursor.getString(1));
                    msg.setMessageId(cursor.getLong(2));
                    msg.setBookName(cursor.getString(3));
                    msg.setCategoryId(cursor.getString(4));
                    msg.setTime(cursor.getLong(5));
                    msg.setNickName(cursor.getString(6));
                    msg.setNum(cursor.getLong(7));
                    msg.setGid(cursor.getString(8));
                    currentData.add(msg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MonitorLog.log("DB", "getLatestMessage with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                try {
                    dbHelper.release();
                } catch (Exception e) {
                }
            }
        }
        return currentData;
    }

    /**
     * 从DB获取指定时间之后的消息orderId
     */
    public synchronized List<String> loadOrderIdsAfter(long timeStamp) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        List<String> currentData = new ArrayList<>();
        try {
            sqLiteDatabase = dbHelper.getDatabase();
            cursor = sqLiteDatabase.query("worldNews",
                    new String[]{colOrderId},
                    colCreateTime + " > " + timeStamp
                    , null, null, null, colCreateTime + " DESC");
            // The comparison is strict: with timeStamp 1000, a row created at 1000 is excluded and
            // one at 1001 is included.
            if (cursor.moveToFirst()) {
                do {
                    String orderId = cursor.getString(0);
                    currentData.add(orderId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MonitorLog.log("DB", "getLatestMessage with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                try {
                    dbHelper.release();
                } catch (Exception e) {
                }
            }
        }
        return currentData;
    }

    /**
     * 按orderId删除打赏消息
     */

    public boolean delete(String orderId) {
        // Returns true whenever execSQL does not throw, even if no row matched; a null or empty
        // order id returns false without opening the database, and release runs in finally even if
        // getDatabase threw.
        boolean canDel = false;
        if (!TextUtils.isEmpty(orderId)) {
            try {
                dbHelper.getDatabase().execSQL("delete from " + "worldNews" +
                        " where " + colOrderId + " = ?", new Object[]{orderId});
                canDel = true;
            } catch (Exception e) {
                MonitorLog.log("DB", "delMessage with exception : " + e.getMessage());
            } finally {
                dbHelper.release();
            }
        }
        return canDel;
    }

    /**
     * Matches the id column, which holds the getBookId value from writes; a value of zero or less
     * returns false without opening the database.
     */
    public boolean deleteByMessageId(long bookId) {
        boolean canDel = false;
        if (bookId > 0) {
            try {
                dbHelper.getDatabase().execSQL("delete from " + "worldNews" +
                        " where " + colId + " =" + bookId);
                canDel = true;
            } catch (Exception e) {
                MonitorLog.log("DB", "delMessage with exception : " + e.getMessage());
            } finally {
                dbHelper.release();
            }
        }
        return canDel;
    }

    /**
     * 数据库辅助类
     */

    private class WorldNewsDbHelper extends DatabaseHelper {

        public WorldNewsDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new file gets the table with the treasure column already present, so
            // migrateToVersion2 does not apply to it.
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            migrate(db, oldVersion);
        }
    }
}
