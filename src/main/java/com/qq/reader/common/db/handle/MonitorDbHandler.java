/*
 * Keeps monitor records in one SQLite table, "monitor", with one text value for each id, through a
 * single lazily created instance whose methods are all synchronized on it. Saving a record whose
 * id is already stored overwrites that row. Looking up an id with no row gives null.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.monitor.model.MonitorRecord;

import java.util.List;

/**
 * The database under MonitorCache: one monitor record (a book's channel) a book id.
 */
public class MonitorDbHandler {
    private static MonitorDbHandler instance;
    private final DatabaseHelper helper;

    private MonitorDbHandler() {
        // The file is "monitor.db" in the application's own database directory.
        helper = new DatabaseHelper(ReaderApplication.getApplicationImp().getDatabasePath("monitor.db").getPath(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Because id is the primary key, the replace done in saveMonitor finds and
                // overwrites an existing row.
                db.execSQL("create table if not exists monitor (id text primary key, value text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized MonitorDbHandler getInstance() {
        if (instance == null) {
            instance = new MonitorDbHandler();
        }
        return instance;
    }

    public synchronized MonitorRecord getMonitor(String id) {
        Cursor cursor = helper.getDatabase().query("monitor", new String[]{"value"}, "id = ?", new String[]{id},
                null, null, null);
        try {
            // Only the first row is read; since id is unique there is at most one.
            return cursor.moveToFirst() ? new MonitorRecord(id, cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void saveMonitor(MonitorRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("value", record.getValue());
        // With CONFLICT_REPLACE, saving id "7" twice leaves one row holding the second value.
        helper.getDatabase().insertWithOnConflict("monitor", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void saveMonitors(List<MonitorRecord> list) {
        // Each record goes through its own insert with no transaction around the loop, so rows
        // saved before a failure stay saved.
        for (MonitorRecord record : list) {
            saveMonitor(record);
        }
    }

    public synchronized void deleteMonitor(String id) {
        helper.getDatabase().delete("monitor", "id = ?", new String[]{id});
    }
}
