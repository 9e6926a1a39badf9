/*
 * Persists download tasks in a private SQLite table, one row per DownloadInfo, through a
 * process-wide instance that init must create before getInstance returns anything but null.
 * saveTask writes a task (an update when it already has a row id, an insert otherwise), queryTasks
 * rebuilds DownloadInfo objects from rows, and deleteTasks removes rows by condition. Each public
 * operation opens the database, does its work and closes it again, and the working methods are
 * synchronized on the instance so these open and close cycles do not interleave. The schema is
 * version 1, and any change of version in either direction drops the table and recreates it empty.
 */
package com.qq.ads.downloader.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qq.e.downloader.log.Logger;

import java.util.ArrayList;
import java.util.List;

class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "download";

    private static final String ID = "id";
    private static final String URL = "download_url";
    private static final String PATH = "download_path";
    private static final String DOWNLOAD_ID = "download_id";
    private static final String CREATE_TIME = "create_time";
    /**
     * The progress value is stored in the column named "completed", and FLAG holds what
     * DownloadInfo calls its kind, so field names and column names differ here.
     */
    private static final String PROGRESS = "completed";
    private static final String TOTAL = "total";
    private static final String CODE = "code";
    private static final String STATUS = "status";
    private static final String FLAG = "flag";
    private static final String EXTRA = "extra";

    private static final String DB_NAME = "gdt_module_downloader_private.db";

    /**
     * Only the id column is generated; every other column except extra is not null, so an insert
     * whose DownloadInfo returns null for url, download id or path fails and insert reports -1.
     */
    private static final String CREATE_TABLE_SQL = "create table "
            + TABLE_NAME + "(" + ID + " " + "integer primary key "
            + "autoincrement" + "," + URL + " " + "text not null" + ","
            + PATH + " " + "text not null" + "," + DOWNLOAD_ID + " " + "text not null" + "," + CREATE_TIME + " " + "long not null" + ","
            + PROGRESS + " " + "long not null" + ","
            + TOTAL + " " + "long not null" + ","
            + CODE + " " + "integer not null" + ","
            + STATUS + " " + "integer not null" + ","
            + FLAG + " " + "integer not null" + ","
            + EXTRA + " " + "text" + ")";

    /**
     * Volatile so that the double-checked locking in init publishes a fully constructed helper to
     * other threads.
     */
    private static volatile DownloadDbHelper instance;

    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Creates the helper on the first call only; later calls keep the first instance, whatever
     * context they pass.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (DownloadDbHelper.class) {
                if (instance == null) {
                    instance = new DownloadDbHelper(context);
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static DownloadDbHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Upgrade and downgrade both drop the table and recreate it, so stored tasks are discarded
     * rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    }

    /**
     * Failures are logged and swallowed, so onUpgrade and onDowngrade go on to createTable even if
     * the drop threw.
     */
    private void dropTable(SQLiteDatabase db) {
        if (db == null) {
            Logger.warn("No download db!");
            return;
        }

        try {
            db.execSQL("drop table if exists " + TABLE_NAME);
            Logger.debug("Drop db table success");
        } catch (Exception e) {
            Logger.warn("Drop table failed!");
        }
    }

    private void createTable(SQLiteDatabase db) {
        if (db == null) {
            Logger.warn("No download db!");
            return;
        }

        try {
            db.execSQL(CREATE_TABLE_SQL);
            Logger.debug("Create db success");
        } catch (Exception e) {
            Logger.warn("Create table failed!", e);
        }
    }

    // Updates an already stored task, otherwise inserts it and assigns the new row id.
    public synchronized void saveTask(DownloadInfo task) {
        if (task == null) {
            return;
        }
        // A positive task id means the row already exists, and its values are overwritten in
        // place. The id is never part of the values (see toContentValues). If no row has that id,
        // update changes nothing and the task is not inserted.
        if (task.getTaskId() > 0) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.update(TABLE_NAME, toContentValues(task),
                        " " + ID + "=" + task.getTaskId(), null);
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.warn("Update Task Error");
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        } else {
            SQLiteDatabase db = null;
            long taskId;
            try {
                db = getWritableDatabase();
                taskId = db.insert(TABLE_NAME, null,
                        toContentValues(task));
                // insert returns -1 on failure, which leaves the task id as it was (zero or
                // negative), so a later saveTask tries to insert again. The row id is narrowed to
                // int.
                if (taskId > 0) {
                    task.setTaskId((int) taskId);
                }
            } catch (Throwable e) {
                Logger.warn("Add Task Error");
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Matches the download_id column against the argument quoted by sqlEscapeString, so quotes in
     * the id cannot alter the query; a null argument becomes the text "null". Of several matching
     * rows only the first one returned is used, and no match or an error gives null.
     */
    public DownloadInfo queryTaskByDownloadId(String downloadId) {
        List<DownloadInfo> downloadInfos = queryTasks(DOWNLOAD_ID + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(downloadId)));
        if (downloadInfos != null && downloadInfos.size() > 0) {
            return downloadInfos.get(0);
        }
        return null;
    }

    public List<DownloadInfo> queryAllTasks() {
        return queryTasks(null);
    }

    /**
     * The returned list is never null: it is empty when no row matches or when opening or querying
     * throws. condition is pasted into the where clause as raw SQL, so callers build it from
     * escaped values or numbers, as both callers in this class do.
     */
    private synchronized List<DownloadInfo> queryTasks(String condition) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        try {
            db = getReadableDatabase();
            cursor = db
                    .rawQuery(condition == null ? "select * from " + TABLE_NAME : "select * from "
                            + TABLE_NAME + " where " + condition, null);
            if (cursor != null) {
                // The cursor starts before the first row, each pass moves one row forward, and the
                // isLast check stops the loop once the last row has been read. With three rows it
                // moves to 0, 1 and 2, then isLast is true and the loop ends.
                while (cursor.getCount() > 0 && !cursor.isLast() && cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(ID));
                    String apkId = cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID));
                    String url = cursor.getString(cursor.getColumnIndex(URL));
                    String path = cursor.getString(cursor.getColumnIndex(PATH));
                    long createTime = cursor.getLong(cursor.getColumnIndex(CREATE_TIME));
                    long progress = cursor.getLong(cursor.getColumnIndex(PROGRESS));
                    long total = cursor.getLong(cursor.getColumnIndex(TOTAL));
                    int code = cursor.getInt(cursor.getColumnIndex(CODE));
                    int status = cursor.getInt(cursor.getColumnIndex(STATUS));
                    int kind = cursor.getInt(cursor.getColumnIndex(FLAG));
                    String extraInfo = cursor.getString(cursor.getColumnIndex(EXTRA));

                    DownloadInfo task = new DownloadInfo(id, apkId, url, path, createTime, progress, total,
                            code, status, kind, extraInfo);
                    downloadInfos.add(task);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.warn("Get queryTasksByCondition Error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return downloadInfos;
    }

    /**
     * Deletes the row with this id and returns how many rows were removed: 1 when it existed, 0
     * when it did not or when the delete threw.
     */
    public int deleteTask(int taskId) {
        return deleteTasks(ID + "=" + taskId);
    }

    private synchronized int deleteTasks(String condition) {
        int id = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            id = db
                    .delete(TABLE_NAME, condition, new String[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id;
    }

    /**
     * The id column is left out, so insert lets SQLite assign it and update never changes it.
     */
    private ContentValues toContentValues(DownloadInfo task) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(URL, task.getUrl());
        contentValues.put(DOWNLOAD_ID, task.getDownloadId());
        contentValues.put(PATH, task.getSavePath());
        contentValues.put(CREATE_TIME, task.getCreateTime());
        contentValues.put(PROGRESS, task.getProgress());
        contentValues.put(TOTAL, task.getTotal());
        contentValues.put(CODE, task.getCode());
        contentValues.put(STATUS, task.getStatus());
        contentValues.put(FLAG, task.getKind());
        contentValues.put(EXTRA, task.getExtraInfo());
        return contentValues;
    }
}
