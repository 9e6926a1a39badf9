/*
 * Keeps a persisted record, per book, of which item id was picked for display each day, so an end
 * page shows one item per day and skips earlier ones. Construction opens the end-page database
 * helper and loads the book's rows: a row dated today becomes currentId, and older rows fill
 * showedIds. Subclasses supply the table name and call isNotShown while scanning server data.
 * addShowedId then records the pick in memory and in the table. Dates are compared as yyyyMMdd
 * strings in the device's default time zone.
 */
package com.qq.reader.module.readpage.business.endpage.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.BaseDBHandler;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.db.handle.EndPageDatabaseHelper;
import com.qq.reader.common.monitor.debug.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 存放 章评/书单 队列 的基类
 */
public abstract class ShowRecordStore extends BaseDBHandler {
    /**
     * Always null when the constructor body runs, so each instance creates its own helper there.
     */
    protected DatabaseHelper dbHandler;
    protected int pageSize = 5;     // 放置容量 用于计算出一共多少页，但不影响放入多少
    protected String currentId = null;  // 当前要展示的id
    protected List<String> showedIds = new ArrayList<>();   // 曾经展示过的id

    public ShowRecordStore(long bookId) {
        if (null == dbHandler) {
            dbHandler = new EndPageDatabaseHelper(AppConfig.endPageDbPath, null, 1);
        }
        loadFromDb(bookId);
    }

    protected synchronized void loadFromDb(long bookId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHandler.getDatabase();
            // With no database the store stays empty, so every non-empty id counts as not shown.
            if (db == null) return;

            // bookId is a long, so the concatenated selection holds only a number.
            String selection = "bid= " + bookId;
            String[] projection = new String[]{"showed_id", "showed_date"};

            cursor = db.query(getTableName(), projection, selection, null, null, null, null);
            String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
            Logger.d("DBHandler", "table " + getTableName() + " whole list count is " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String showedId = cursor.getString(0);
                    String showedDate = cursor.getString(1);

                    // Returning at the first row dated today leaves any rows after it out of
                    // showedIds; the finally block still closes the cursor and helper.
                    if (currentDate.equals(showedDate)) {
                        this.currentId = showedId;
                        return;
                    } else {
                        this.showedIds.add(showedId);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is only logged, and the rows read before it stay in memory.
            Logger.e("DBHandler", "table "  + getTableName() + " buildNativeShowDataFromDB with exception : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != dbHandler) {
                dbHandler.close();
            }
        }
    }

    protected abstract String getTableName();

    /**
     * Returns false for an empty id. Before today's pick exists, an id passes unless it is in
     * showedIds. Once currentId is set, only that id passes: with currentId "42", only "42"
     * returns true, so the same item is shown all day.
     */
    protected boolean isNotShown(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // 今日尚未抽取过id
        if (!hasCurrentId()) {
            // 曾经展示过的id里是否包含id
            for (String item : showedIds) {
                if (item.equals(id)) {
                    return false;
                }
            }
            // 未记录过，就是可以显示的
            return true;
        }
        // 判断今日已抽取过的id是否可以显示
        return currentId.equals(id);
    }

    /**
     * 记录本日展示的id
     *
     * @param id 本日展示的id
     */
    public void addShowedId(long bookId, String id) {
        // 今日尚未抽取过id
        if (!hasCurrentId()) {
            // Setting currentId first means later calls on this instance do nothing, and
            // isNotShown then accepts only this id.
            this.currentId = id;
            this.showedIds.add(id);

            ContentValues values = new ContentValues();
            values.put("bid", bookId);
            values.put("showed_id", id);
            values.put("showed_date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
            insert(dbHandler, getTableName(), values);
        }
    }

    /**
     * 按照书籍id 移除当前的存储队列
     */
    public void removeByBookId(long bookId) {
        // Only table rows are deleted; currentId and showedIds keep their values in memory. With
        // an empty showedIds nothing is deleted, even if a row dated today exists.
        if (showedIds.size() > 0) {
            String whereClause = "bid= " + bookId;
            delete(dbHandler, getTableName(), whereClause);
        }
    }

    /**
     * 检查是否已经抽取过今日可显示的id
     *
     * @return 已抽取过返回true，未抽取返回false
     */
    public boolean hasCurrentId() {
        return !TextUtils.isEmpty(this.currentId);
    }

    public int getPageCount() {
        // Integer division: 12 recorded ids with pageSize 5 give 2 pages, and the 2 extra ids are
        // not counted.
        return showedIds.size() / pageSize;
    }

    public boolean isPageBoundary() {
        // True for 0, 5, 10 and so on, so an empty list is also a boundary.
        return showedIds.size() % pageSize == 0;
    }

}
