/*
 * Keeps an SQLite cache of recommended feed items, each row holding an item id and its data text
 * under an autoincrement _id that fixes their order. A lazily built singleton owns the helper;
 * each public read or write method is synchronized, runs createTable first, then opens the
 * database and closes it in finally. saveItems inserts only ids not yet stored, getItems pages
 * backward from the newest rows, and trimItems keeps the 100 newest rows. Errors are logged and
 * swallowed, so callers get an empty list or false instead of an exception.
 */
package com.qq.reader.module.feed.subtab.recommend.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.appconfig.account.AccountBase;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.module.feed.subtab.recommend.model.RecommendFlowItem;

import java.util.ArrayList;

public class FeedCacheDb extends AccountBase
{

    /**
     * Volatile so the unlocked first check in getInstance never sees a partly constructed
     * instance.
     */
    protected static volatile FeedCacheDb instance;
    protected final int version = 1;
    protected String tableName = "feed_recommend";
    protected final String idColumn = "item_id";  //缓存中Id列
    protected final String dataColumn = "item_data";//缓存中data列
    /**
     * Held per instance and built by every constructor call, so after clearInstance the next
     * getInstance also builds a new helper.
     */
    protected DatabaseHelper dbHelper = null;
    protected final int dbVersion = 1;

    protected FeedCacheDb() {
        super();
        dbHelper = new CacheDbHelper(CommonConfig.feedRecommendDbPath,null, dbVersion);

    }

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * stops two threads that both passed the first check from building two instances.
     */
    public static FeedCacheDb getInstance() {
        if (instance == null) {
            synchronized (FeedCacheDb.class) {
                if (instance == null) {
                    instance = new FeedCacheDb();
                }
            }
        }
        return instance;
    }

    @Override
    public void reset()
    {
        // Uses the same lock as getInstance, so a reset cannot interleave with a first build; the
        // next getInstance constructs a fresh object.
        synchronized (FeedCacheDb.class)
        {
            instance = null;
        }
    }

    /**
     * Idempotent because of "if not exists", so every public method can call it before each
     * access. It opens and closes the database itself, leaving the caller to reopen it; failures
     * are only logged.
     */
    protected void createTable()
    {
        SQLiteDatabase databse = null;
        try
        {
            databse = dbHelper.getDatabase();
            if (databse != null)
            {
                databse.execSQL("create table if not exists " + tableName + " (_id integer primary key autoincrement," + idColumn
                             + " text not null," + dataColumn + " text not null" + ");");
            }
        }
        catch (Exception e)
        {
            MonitorLog.log("DB", "createTable with exception : " + e.getMessage());
        }
        finally
        {
            if (databse != null)
            {
                dbHelper.closeDatabase();
            }
        }
    }

    /**
     * Called from the helper's onUpgrade; it does nothing here, so a version change keeps the
     * existing table unless a subclass overrides it.
     */
    protected void onUpgradeTable(SQLiteDatabase db, int oldVer)
    {

    }

    /**
     * 保存首页推荐缓存
     */
    public synchronized void saveItems(ArrayList<RecommendFlowItem> items)
    {
        if (items == null || items.size() <= 0)
            return;
        SQLiteDatabase databse = null;
        Cursor cursor = null;
        try
        {
            createTable();

            databse = dbHelper.getDatabase();
            ContentValues values = null;
            RecommendFlowItem item = null;
            // Walks the list from its end so the first item is inserted last and gets the highest
            // _id, and reading by _id descending returns new items in list order. Example: [A, B,
            // C] into an empty table gives C _id 1, B 2, A 3, read back as A, B, C.
            for (int i = items.size() - 1; i >= 0; i--)
            {
                item = items.get(i);
                values = new ContentValues();
                values.put(idColumn, item.getItemId());
                values.put(dataColumn, item.getItemData());
                // An item id already stored is skipped, so re-saving keeps the old row and its old
                // position instead of adding a duplicate.
                cursor = databse.query(tableName, new String[] { idColumn }, idColumn + "= ?", new String[] { String.valueOf(item.getItemId()) }, null, null, null, null);
                // 如果不存在，插入数据
                if (cursor == null || cursor.getCount() <= 0)
                {
                    if (databse.insert(tableName, null, values) < 0)
                    {
                        MonitorLog.log("DB", "saveFindPageCache with Error");
                    }
                }
                // Closed and nulled each pass so the finally block only closes a cursor left open
                // by an exception.
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        catch (Exception e)
        {
            MonitorLog.log("DB", "saveFindPageCache with exception : " + e.getMessage());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (databse != null)
            {
                try
                {
                    dbHelper.closeDatabase();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * 读取缓存
     */
    public synchronized ArrayList<RecommendFlowItem> getItems(boolean isFirstPage, String lastId, int limit)
    {
        ArrayList<RecommendFlowItem> items = new ArrayList<>();
        SQLiteDatabase databse = null;
        Cursor cursor = null;
        try
        {
            createTable();

            databse = dbHelper.getDatabase();
            RecommendFlowItem item = null;
            // Later pages return rows older than the row whose item_id is lastId, newest first, at
            // most limit. If lastId is not stored the subquery yields NULL, no _id compares less,
            // and the list comes back empty.
            if(!isFirstPage) {
                String sql = "select * from " + tableName + " where _id < " + "(select _id from " + tableName + " where " + idColumn + " = ? )" + " order by _id desc limit ?";
                cursor = databse.rawQuery(sql, new String[] { lastId + "", limit + "" });
            } else {
                // The first page takes the limit newest rows. Both branches yield _id, item_id,
                // item_data in that order (select * follows the table's column order), which the
                // index reads below rely on.
                cursor = databse.query(tableName, new String[] { "_id", idColumn, dataColumn }, null, null, null, null, "_id" + " DESC", limit + "");
            }
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    item = new RecommendFlowItem();
                    item.setId(cursor.getInt(0));
                    item.setItemId(cursor.getString(1));
                    item.setItemData(cursor.getString(2));

                    items.add(item);
                } while (cursor.moveToNext());

            }
        }
        catch (Exception e)
        {
            MonitorLog.log("DB", "getFindPageCache with exception: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (databse != null)
            {
                try
                {
                    dbHelper.closeDatabase();
                }
                catch (Exception e)
                {
                }
            }
        }
        return items;
    }

    /**
     * 删除缓存
     */
    public synchronized boolean deleteItem(String id)
    {
        // Null or empty id returns false without touching the database; an id that is not stored
        // still returns true.
        if(TextUtils.isEmpty(id)) return false;
        try
        {
            createTable();
            SQLiteDatabase db = dbHelper.getDatabase();
            // # 删除指定id
            db.execSQL("delete from " + tableName + " where " + idColumn + " = ?", new Object[] { id });
            return true;
        }
        catch (Exception e)
        {
            MonitorLog.log("DB", "delFindPageCache with exception : " + e.getMessage());
            return false;
        }
        finally
        {
            dbHelper.closeDatabase();
        }
    }

    /**
     * 只保留最新的100条
     */
    public synchronized boolean trimItems() {
        try
        {
            createTable();
            SQLiteDatabase db = dbHelper.getDatabase();
            // # 删除除了最新的100条
            db.execSQL("delete from "+ tableName+" where (select count(_id) from "+tableName+" ) > 100 and _id " +
                    "in (select _id from "+tableName+" order by _id desc limit (select count(_id) from "+tableName+") offset 100) ");
            return true;
        }
        catch (Exception e)
        {
            MonitorLog.log("DB", "delFindPageCache with exception : " + e.getMessage());
            return false;
        }
        finally
        {
            dbHelper.closeDatabase();
        }
    }

    /**
     * 删除所有缓存
     */
    public synchronized boolean deleteAll()
    {
        try
        {
            createTable();
            SQLiteDatabase db = dbHelper.getDatabase();
            // # 删除所有
            db.execSQL("delete from " + tableName);
            return true;
        }
        catch (Exception e)
        {
            MonitorLog.log("DB", "delFindPageCache with exception : " + e.getMessage());
            return false;
        }
        finally
        {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Inner rather than static so its callbacks can reach the outer instance's createTable and
     * onUpgradeTable.
     */
    public class CacheDbHelper extends DatabaseHelper
    {

        public CacheDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createTable();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
        {
            onUpgradeTable(db, oldVer);
        }

    }
}
