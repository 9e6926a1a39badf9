/*
 * Stores the find page's feed cards in the SQLite table findstream and reads them back in pages.
 * The class is a singleton tied to the account; reset clears it. Each public method is
 * synchronized, opens the database through the helper, does one operation and closes it in
 * finally. saveCards inserts rows so that the first list item gets the newest _id. loadCards
 * returns either the newest rows or the rows older than a given card. trimOldCards keeps only the
 * newest 100 rows.
 */
package com.qq.reader.module.findpage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.qq.reader.appconfig.account.AccountBase;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.module.findpage.model.FindPageCardItem;

import java.util.ArrayList;

public class FindPageStreamDao extends AccountBase {
    private final int version = 1; // 数据库版本
    /**
     * Static but replaced by each new instance's constructor, so after reset the next instance
     * opens the database through a fresh helper.
     */
    private static DatabaseHelper helper;
    /**
     * volatile lets the double-checked test in getInstance see a fully built instance.
     */
    private static volatile FindPageStreamDao instance = null;
    private final String pageIndexColumn = "pageindex"; // 页面序号列
    private final String createTimeColumn = "createtime"; // 创建时间列
    private final int schemaVersion = 1;
    private final String cardIdColumn= "card_id";
    private final String cardTypeColumn= "card_type";
    private final String dataColumn= "data";



    private FindPageStreamDao() {
        helper = new FindPageDbOpenHelper(AppConfig.findPageDbPath, null, version);
    }

    public static FindPageStreamDao getInstance(){
        if (instance == null) {
            synchronized (FindPageStreamDao.class) {
                if(instance == null)
                    instance = new FindPageStreamDao();
            }
        }
        return instance;
    }

    /**
     * Only the singleton is cleared; the rows in the database file stay.
     */
    @Override
    public void reset() {
        synchronized (FindPageStreamDao.class) {
            instance = null;
        }
    }

    /**
     * 创建数据库表
     */
    private void createTable(final SQLiteDatabase db) {
        {
            // "if not exists" leaves an existing table untouched. data is "not null", so inserting
            // a card without data fails.
            StringBuilder sb = new StringBuilder("create table if not exists ")
                    .append("findstream")
                    .append(" (")
                    .append(BaseColumns._ID+" integer primary key autoincrement,")
                    .append(pageIndexColumn+" long default 0,")
                    .append(cardIdColumn+" text default 0,")
                    .append(cardTypeColumn+" integer default 0,")
                    .append(createTimeColumn+" long default 0,")
                    .append(dataColumn+" text not null")
                    .append(");");
            db.execSQL(sb.toString());
        }

    }

    /**
     * 升级表
     *
     * @param db
     *            数据库实例
     * @param oldVersion
     *            旧版本
     */
    private void upgradeTable(SQLiteDatabase db, int oldVersion) {
    }

    /*
	 * 批量保存发现页缓存
	 */
    public synchronized void saveCards(ArrayList<FindPageCardItem> list) {
        // A null or empty list returns without opening the database.
        if(list != null && list.size() > 0){
            SQLiteDatabase database = null;
            try {
                database = helper.getDatabase();
                FindPageCardItem item;
                // Walks the list from the end, so index 0 is inserted last and gets the largest
                // _id. For [A, B, C], C gets n+1, B gets n+2 and A gets n+3; a top load ordered by
                // _id descending then returns A, B, C.
                for (int i = list.size() - 1; i >= 0; i--) {
                item = list.get(i);
                ContentValues values = new ContentValues();

                values.put(pageIndexColumn, item.getPageIndex());
                values.put(cardTypeColumn, item.getCardType());
                values.put(cardIdColumn, item.getCardId());
                values.put(createTimeColumn, item.getCreateTime());
                values.put(dataColumn, item.getData());
                // insert returns -1 on failure. The failure is logged and the loop goes on. No
                // transaction is used, so rows inserted before an exception stay.
                long result = database.insert("findstream", null, values);
                if (result < 0) {
                    MonitorLog.log("DB", "saveFindPageCache with Error");
                }
            }
            } catch (Exception e) {
                MonitorLog.log("DB", "saveFindPageCache with exception : " + e.getMessage());
            } finally {
                if (null != null) {
                    ((Cursor) null).close();
                }
                if (database != null) {
                    try {
                        helper.closeDatabase();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /*
     * 更新指定卡片的数据
     */
    public synchronized void updateData(String cardId, String cardType, String data) {
        SQLiteDatabase  database = null;
        try{
            database = helper.getDatabase();
                ContentValues values = new ContentValues();
                values.put(dataColumn, data);
                // Every row matching both card_id and card_type gets the new data. Exceptions are
                // logged.
                long result = database.update("findstream", values, cardIdColumn + "= ? and " + cardTypeColumn + "= ?", new String[]{cardId, cardType});
        }catch (Exception e){
            MonitorLog.log("DB", "updateFindPageCache with exception : " + e.getMessage());
        }finally {
            helper.closeDatabase();
        }
    }

    /**
     * 获取缓存数据，从前面取或者从后面取
     * @param cardId
     * @param count
     * @return
     */
    public synchronized ArrayList<FindPageCardItem> loadCards(boolean top, String cardId, int count) {
        // Always returns a list, empty when nothing matches or an error occurs.
        ArrayList<FindPageCardItem> list = new ArrayList<FindPageCardItem>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = helper.getDatabase();
            if(!top) {
                // Takes up to count rows with a smaller _id than the given card's row, newest
                // first. For example, card 42 at _id 30 with count 5 yields _id 29 down to 25. If
                // no row has that card_id, the subquery is NULL and nothing matches.
                cursor = database.rawQuery("select * from findstream where _id < (select _id from findstream where card_id = ? ) order by _id desc limit ?" ,new String[]{cardId+"", count+""});
            } else {
                // The top branch ignores cardId and count and always returns the 10 newest rows.
                cursor = database.query("findstream",
                        new String[] { BaseColumns._ID, pageIndexColumn, cardTypeColumn, cardIdColumn, createTimeColumn, dataColumn }, null, null, null, null, BaseColumns._ID + " DESC", "10");
            }

            if (cursor != null && cursor.moveToFirst()) {
                FindPageCardItem item;
                do {
                    item = new FindPageCardItem();
                    // Columns are read by name: "select *" gives them in the table's order, the
                    // top query in its own.
                    item.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                    item.setPageIndex(cursor.getLong(cursor.getColumnIndex(pageIndexColumn)));
                    item.setCardType(cursor.getString(cursor.getColumnIndex(cardTypeColumn)));
                    item.setCardId(cursor.getInt(cursor.getColumnIndex(cardIdColumn)));
                    item.setCreateTime(cursor.getLong(cursor.getColumnIndex(createTimeColumn)));
                    item.setData(cursor.getString(cursor.getColumnIndex(dataColumn)));
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MonitorLog.log("DB", "getFindPageCache with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                try {
                    helper.closeDatabase();
                } catch (Exception e) {}
            }
        }
        return list;
    }

    /**
     * 超过100条时，删除最新100条之外的旧数据
     * @return
     */
    public synchronized boolean trimOldCards() {
        SQLiteDatabase database = null;
        try {
            database = helper.getDatabase();

            // With 130 rows, the inner select orders ids newest first and skips 100, so the 30
            // oldest are deleted. With 100 rows or fewer the count test is false and nothing is
            // deleted.
            String sql = "delete from findstream where (select count(_id) from findstream ) > 100" +
                    " and _id in " +
                    "(select _id from findstream order by _id desc limit (select count(_id) from findstream) offset 100) ";

            database.execSQL(sql);
        } catch (Exception e) {
            MonitorLog.log("DB", "delFindPageCache with exception : " + e.getMessage());
            return  false;
        } finally {
            helper.closeDatabase();
        }
        // true means no exception occurred, whether or not any rows were deleted.
        return true;
    }

    /**
     * SQLite数据库帮助类
     */
    private class FindPageDbOpenHelper extends DatabaseHelper {

        public FindPageDbOpenHelper(String name, SQLiteDatabase.CursorFactory factory,
                                    int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeTable(db, oldVersion);
        }
    }


}
