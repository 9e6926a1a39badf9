/*
 * Keeps one writable SQLite handle per process, opened on the first getInstance() from the
 * application context and never closed here. onCreate makes the setting table, with Key as primary
 * key, so each key holds one value.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The login screens' settings database: table "setting" of Key and Value, read and written by Config.
 */
public class ConfigDatabase extends SQLiteOpenHelper {

    private static final String NAME = "ywlogin_config.db";
    private static SQLiteDatabase sDatabase;

    private ConfigDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    /**
     * Synchronized so two threads cannot both open the database on first use; later calls return
     * the same handle.
     */
    public static synchronized SQLiteDatabase getInstance() {
        if (sDatabase == null) {
            sDatabase = new ConfigDatabase(ApplicationContext.getInstance()).getWritableDatabase();
        }
        return sDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS setting (Key TEXT PRIMARY KEY, Value TEXT)");
    }

    /**
     * Empty: the schema version is fixed at 1, so no upgrade step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
