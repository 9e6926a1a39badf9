package com.qq.reader.common.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's database handlers: writes a row into, or changes rows of, a table of a
 * handler's database. Failures are printed and count as no row.
 */
public abstract class BaseDBHandler {

    /** returns the new row's id, -1 when it was not written */
    protected long insert(DatabaseHelper helper, String table, ContentValues values) {
        try {
            SQLiteDatabase db = helper.getDatabase();
            return db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** returns how many rows changed */
    protected int update(DatabaseHelper helper, String table, ContentValues values, String where) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        try {
            SQLiteDatabase db = helper.getDatabase();
            return db.update(table, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** returns how many rows went */
    protected int delete(DatabaseHelper helper, String table, String where) {
        try {
            SQLiteDatabase db = helper.getDatabase();
            return db.delete(table, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
