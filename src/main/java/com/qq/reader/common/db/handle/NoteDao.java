package com.qq.reader.common.db.handle;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.BaseDBHandler;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.framework.progress.ReadProgress;

/**
 * The note database: per book, where it was last read (chapter and offset in it) with its read
 * progress and state.
 */
public class NoteDao extends BaseDBHandler {
    private static final String TABLE_BOOK = "bookinfo";
    private static NoteDao instance;
    private final DatabaseHelper helper;

    private NoteDao() {
        helper = new DatabaseHelper(AppConfig.cloudNoteDbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists " + TABLE_BOOK + " (bookid integer primary key,"
                        + " chapterid integer, chapteroffset integer, progress integer, state integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized NoteDao getInstance() {
        if (instance == null) {
            instance = new NoteDao();
        }
        return instance;
    }

    /** the book's read progress, null when none is kept */
    public synchronized ReadProgress queryReadProgress(long bookId) {
        Cursor c = null;
        try {
            c = helper.getDatabase().query(TABLE_BOOK, new String[]{"chapterid", "chapteroffset", "progress", "state"},
                    "bookid = ?", new String[]{String.valueOf(bookId)}, null, null, null);
            if (c.moveToFirst()) {
                return new ReadProgress(c.getInt(0), c.getLong(1), c.getInt(2), c.getInt(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
