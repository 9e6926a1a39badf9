/*
 * Stores one row per book id in a SQLite table with a level and a date, and uses it to decide
 * whether an upgrade or top-list notice is a first. checkUpgrade asks queryStatus for a status,
 * and inserts a row synchronously when none exists. updateRecord later writes the changed level or
 * date on a background task. All of these use the static helper, which getInstance rebuilds
 * whenever the configured database path changes.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.BaseDBHandler;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;

/**
 * The Class FansClubDatabase. 粉丝升级的弹窗数据库
 */
public class FansClubDatabase extends BaseDBHandler
{
    
    /** 数据库. */
    protected static DatabaseHelper database;

    /** 数据库名称. */
    protected static String dbName;

    /**
     * Gets the single instance of FansClubDatabase.
     *
     * @return single instance of FansClubDatabase
     */
    public synchronized static FansClubDatabase getInstance()
    {
        // Rebuilds the helper when the AppConfig path differs from the one it was opened with. The
        // instance is kept, because every method reads the static database field.
        if (database == null || !AppConfig.fansClubDbPath.equalsIgnoreCase(dbName))
        {
            database = new FansClubOpenHelper(AppConfig.fansClubDbPath, null,
                    1);
            dbName = AppConfig.fansClubDbPath;
        }
        if (instance == null)
        {
            instance = new FansClubDatabase(ReaderApplication.
                    getApplicationImp().getApplicationContext());
        }
        return instance;
    }

    private static FansClubDatabase instance;

    /**
     * Instantiates a new fans database.
     */
    private FansClubDatabase(Context context)
    {
    }

    /**
     * 检测升级.
     *
     * @param bid the bid
     * @param upgraderLevel the upgrader level
     * @param joinDate the join date
     * @return the int 2本月上榜首次 1 升级首次 -1 非首次
     */
    public int checkUpgrade(long bid, int upgraderLevel, int joinDate)
    {
        // Status values are 0 for no row, 1 when the level rose, 2 when the date moved on by more
        // than 30, and -1 otherwise. For example, with no row and joinDate 40, the row (bid,
        // level, 40) is stored and 2 is returned.
        int result = queryStatus(bid, upgraderLevel, joinDate);
        switch (result)
        {
        case 0:
            if (joinDate > 0)
            {
                insertRecord(bid, upgraderLevel, joinDate);
                result = 2;
            }
            else
            {
                // Storing -30 means any later joinDate d > 0 gives d - (-30) > 30, so the first
                // real list date counts as a first. Example: no row and joinDate 0 stores date -30
                // and returns -1.
                insertRecord(bid, upgraderLevel, -30);
                result = -1;
            }
            break;
        case 1:
        case 2:
            break;
        // Covers -1 from queryStatus and any other unexpected status.
        default:
            result = -1;
        }
        return result;
    }

    private int queryStatus(long bid, int upgraderLevel, int joinDate)
    {
        Cursor cursor = null;
        int result = -1; // 默认非首次弹提示
        try
        {
            SQLiteDatabase db = database.getDatabase();
            if (db == null)
            {
                return result;
            }
            // bid is a long concatenated into the where clause. The unique index on bid allows at
            // most one matching row.
            String where = "bid= " + bid;
            cursor = db.query("fans_club_table", new String[] {
                    "level", "date"
            }, where, null, null, null, null);
            if (cursor.getCount() == 0)
            {
                return 0;
            }
            if (!cursor.moveToFirst())
            {
                return result;
            }
            int level = cursor.getInt(0);
            int date = cursor.getInt(1);
            // Level wins over date: a rise to any level of 1 or more returns 1, even when the date
            // has also moved on.
            if (upgraderLevel >= 1 && upgraderLevel > level)
            {
                result = 1;// 升级首次
            }
            else if (joinDate > 0
                    && (joinDate >= date ? joinDate - date > 30
                            : joinDate + 365 - date > 30))
            {
                // A smaller joinDate is treated as wrapping a 365-day year. Example: date 350 and
                // joinDate 20 gives 20 + 365 - 350 = 35 > 30, so 2; equal dates give 0, so the
                // result is not a first.
                result = 2;// 上榜首次
            }
            return result;
        }
        catch (Exception e)
        {

            Logger.e("DBHandler", " loadDBData with exception : "
                    + e.getMessage());
        }
        finally
        {
            // finally also runs on the early returns above, so the helper's database is closed
            // after every query.
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.closeDatabase();
        }
        return result;

    }

    /**
     * 插入进入时加载的数据.
     *
     * @param bookId
     *            the book id
     * @param upgraderLevel
     *            the upgrader level
     * @param joinDate
     *            the join date
     */
    private synchronized void insertRecord(long bookId, int upgraderLevel,
            int joinDate)
    {
        // Runs on the calling thread through the base insert, and shares this instance's lock with
        // updateRecord.
        ContentValues contentValues = new ContentValues();
        contentValues.put("bid", bookId);
        contentValues.put("level", upgraderLevel);
        contentValues.put("date", joinDate);
        insert(database, "fans_club_table", contentValues);
    }

    /**
     * 更新插入的数据.
     *
     * @param bookId
     *            the book id
     * @param type
     *            the type
     * @param upgraderLevel
     *            the upgrader level
     * @param joinDate
     *            the join date
     */
    public synchronized void updateRecord(final long bookId,
            int type, final int upgraderLevel, final int joinDate)
    {
        final ContentValues contentValues = new ContentValues();
        // Type 1 writes only the level and type 2 only the date; any other type leaves the values
        // empty.
        if (type == 1)
        {
            contentValues.put("level", upgraderLevel);
        }
        else if (type == 2)
        {
            contentValues.put("date", joinDate);
        }
        // The update runs later on the TaskScheduler, so this method returns before the row
        // changes.
        ReaderDBTask readerDBTask = new ReaderDBTask()
        {
            @Override
            public void run()
            {
                super.run();
                String where = "bid= " + bookId;
                FansClubDatabase.this.update(database, "fans_club_table",
                        contentValues, where);
            }
        };
        TaskScheduler.getInstance().addTask(readerDBTask);
    }
}
