/*
 * Caches recommend-flow items for dynamic-page subtabs in SQLite, with one table per tab, through
 * a lazily created singleton backed by the feed recommend database file. Each public operation
 * first points the inherited tableName at the prefix, or at prefix_tabId, and then delegates to
 * the matching FeedCacheDb routine. That table must already exist, so createTable has to run
 * before saving. All operations are synchronized on the instance, so switching the table and
 * running the query that follows cannot interleave with another call.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.module.feed.subtab.recommend.cache.FeedCacheDb;
import com.qq.reader.module.feed.subtab.recommend.model.RecommendFlowItem;

import java.util.ArrayList;

/**
 * 关注页【推荐】子tab数据缓存
 */

public class DynamicRecommendCache extends FeedCacheDb {

    protected static volatile DynamicRecommendCache instance2; //单例对象

    protected static String tablePrefix = "feed_dynamic_recommend";

    /**
     * This is double-checked locking: the volatile field lets other threads see the fully built
     * instance without taking the lock.
     */
    public static DynamicRecommendCache getInstance2() {
        if (instance2 == null) {
            synchronized (DynamicRecommendCache.class) {
                if (instance2 == null) {
                    instance2 = new DynamicRecommendCache();
                }
            }
        }
        return instance2;
    }

    private DynamicRecommendCache() {
        // The helper's onCreate is empty, so tables come into being only through createTable.
        dbHelper = new OpenHelper(AppConfig.feedRecommendDbPath, null, 1);
    }

    /**
     * 创建缓存表
     * @param pageId 表名
     */
    public synchronized void createTable(String pageId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                StringBuilder pageCreate = new StringBuilder();
                // The table name is quoted as an identifier, so every character of the tab id
                // stays part of the name. Each row holds an autoincrement id, an item id and the
                // item's data text.
                pageCreate.append("create table if not exists ").append(quoteIdentifier(pageId)).append(" (_id integer primary key autoincrement,item_id text not null,item_data text not null")
                        .append(");");
                db.execSQL(pageCreate.toString());
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal that the table is missing.
            MonitorLog.log("DB", "createTable with exception : " + e.getMessage());
        } finally {
            if (db != null) {
                // The helper is closed after each creation, so later operations reopen the
                // database.
                dbHelper.close();
            }
        }
    }

    /**
     * 保存关注页推荐子tab数据
     */
    public synchronized void saveRecommendList(String tabId, ArrayList<RecommendFlowItem> feedRequestList) {
        setTableName(tabId);
        super.saveItems(feedRequestList);
    }

    public synchronized ArrayList<RecommendFlowItem> loadRecommendList(String tabId, boolean forward, String itemId,int maxReadNum) {
        setTableName(tabId);
        return super.getItems(forward, itemId, maxReadNum);
    }
    public synchronized boolean  removeItem(String tabId, String itemId) {
        setTableName(tabId);
        return super.deleteItem(itemId);
    }
    public synchronized boolean trimCache(String tabId) {
        setTableName(tabId);
        return super.trimItems();
    }
    public synchronized boolean clearCache(String tabId) {
        setTableName(tabId);
        return super.deleteAll();
    }


    private static String quoteIdentifier(String name) {
        // The name is wrapped in double quotes and each embedded quote is doubled; for example a"b
        // becomes "a""b". A null name becomes the text null through String.valueOf.
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * A null or empty tab id maps to the bare prefix; tab id 12 maps to feed_dynamic_recommend_12.
     * createTable must be called with the same derived name for reads and writes to hit that
     * table.
     */
    private void setTableName(String tabId) {
        if (TextUtils.isEmpty(tabId)) {
            tableName = tablePrefix;
        } else {
            tableName = tablePrefix + "_" + tabId;
        }
    }

    @Override
    public void reset() {
        synchronized(DynamicRecommendCache.class) {
            instance2 = null;
        }
    }


    protected class OpenHelper extends CacheDbHelper {
        public OpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

    }
}
