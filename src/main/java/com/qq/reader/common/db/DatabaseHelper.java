package com.qq.reader.common.db;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens a database kept at a file path, creating or upgrading its tables on first open. The
 * database stays open until release() or close().
 */
public abstract class DatabaseHelper {
    private final String path;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database;

    public DatabaseHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
        this.path = path;
        this.factory = factory;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Runs after each open that found the database whole.
     */
    protected void onOpen(SQLiteDatabase db) {
    }

    /**
     * Handles a database file found corrupt on opening; null for the platform's (which deletes it).
     */
    protected DatabaseErrorHandler getErrorHandler() {
        return null;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory, getErrorHandler());
        int oldVersion = db.getVersion();
        if (oldVersion != version) {
            db.beginTransaction();
            try {
                if (oldVersion == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, oldVersion, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        onOpen(db);
        return db;
    }

    public SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    public void closeDatabase() {
        close();
    }

    public synchronized void release() {
        close();
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
