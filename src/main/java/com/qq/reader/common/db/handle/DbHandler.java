package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.DatabaseHelper;

/**
 * Keeps what the user looked at, as entries of a type (4: a book list) each with its key and a value
 * (the list's title), the latest time it was seen kept with it.
 */
public class DbHandler {

    private static DbHandler instance;
    private final DatabaseHelper helper;

    private DbHandler() {
        helper = new DatabaseHelper(ReaderApplication.getApplicationImp().getDatabasePath("entries.db").getPath(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists entries (type integer, key text, value text, time integer,"
                        + " primary key (type, key))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DbHandler getInstance() {
        if (instance == null) {
            instance = new DbHandler();
        }
        return instance;
    }

    public synchronized void save(int type, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("key", key);
        values.put("value", value);
        values.put("time", System.currentTimeMillis());
        helper.getDatabase().insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
