/*
 * Stores one reading-place row per online book id in a SQLite table and builds the file paths of a
 * book's downloaded chapters. A single lazily made instance owns a DatabaseHelper at schema
 * version 2: saveTag writes a row that replaces any row with the same id, query reads one back
 * through a one-argument selection, and removeTag deletes by id. The database methods share the
 * instance's lock and catch exceptions, printing them and giving false or null. The path helpers
 * are static and touch no database state.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.cservice.onlineread.OnlineTag;

import java.io.File;
import java.util.List;

/**
 * Keeps the reading place of each online book (one OnlineTag a book id) and says where its
 * chapter files are kept.
 */
public class OnlineTagDao {
    private static final String TABLE = "onlinetags";
    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static OnlineTagDao instance;
    private final DatabaseHelper helper;

    private OnlineTagDao() {
        // Version 2 is the schema version: a database made at version 1 goes through onUpgrade,
        // and a new one through onCreate.
        helper = new DatabaseHelper(AppConfig.onlineHistoryDbPath, null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The new table already has booktype, so it needs no upgrade; id as primary key
                // keeps one row per book.
                db.execSQL("create table if not exists " + TABLE + " (id text primary key, path text, name text,"
                        + " chaptername text, curchapterid integer, chapterindex integer, startpoint integer,"
                        + " totalchapters integer, cover text, updatetime integer, booktype integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A version 1 table lacks booktype; only that column is added and existing rows
                // keep their data.
                if (oldVersion < 2) {
                    db.execSQL("alter table " + TABLE + " add column booktype integer");
                }
            }
        };
    }

    /**
     * Synchronized so that two threads calling at once still share one instance.
     */
    public static synchronized OnlineTagDao getInstance() {
        if (instance == null) {
            instance = new OnlineTagDao();
        }
        return instance;
    }

    /**
     * The folder of a book's downloaded chapters.
     */
    public static String getBookDir(String bookId) {
        // For book "123" this gives onlineDir followed by "123/"; bookId is not checked.
        return AppConfig.onlineDir + bookId + "/";
    }

    public static String getChapterFilePath(String bookId, int chapterId) {
        // Chapter 45 of book "123" becomes onlineDir + "123/45.txt", the same as passing "45".
        return getChapterFilePath(bookId, String.valueOf(chapterId));
    }

    public static String getChapterFilePath(String bookId, String chapterId) {
        return getBookDir(bookId) + chapterId + ".txt";
    }

    public static String getChapterPackagePath(String bookId, int packageId) {
        // Package 3 of book "123" is onlineDir + "123/p3.zip", in the same folder as the chapter
        // files.
        return getBookDir(bookId) + "p" + packageId + ".zip";
    }

    public synchronized boolean saveTag(OnlineTag tag) {
        if (tag == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("id", tag.getBookId());
        values.put("path", tag.getBookPath());
        values.put("name", tag.getTitle());
        values.put("chaptername", tag.getChapterName());
        values.put("curchapterid", tag.getCurChapterId());
        values.put("chapterindex", tag.getCurChapterIndex());
        values.put("startpoint", tag.getStartPoint());
        values.put("totalchapters", tag.getTotalChapterCount());
        values.put("cover", tag.getCoverUrl());
        values.put("updatetime", tag.getLastUpdateTime());
        values.put("booktype", tag.getBookType());
        try {
            // CONFLICT_REPLACE makes a second save of the same book id replace the whole row, so
            // this both adds and updates; -1 means the insert failed.
            return helper.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized OnlineTag query(String selection, String arg) {
        Cursor c = null;
        try {
            // The arg is bound to the one "?" in selection; a null column list reads every column.
            c = helper.getDatabase().query(TABLE, null, selection, new String[]{arg}, null, null, null);
            // No match gives null; when several rows match, as can happen for path since only id
            // is unique, the first is used.
            if (!c.moveToFirst()) {
                return null;
            }
            OnlineTag tag = new OnlineTag(c.getString(c.getColumnIndex("id")), c.getString(c.getColumnIndex("path")),
                    c.getLong(c.getColumnIndex("updatetime")));
            tag.setBookName(c.getString(c.getColumnIndex("name")))
                    .setChapterName(c.getString(c.getColumnIndex("chaptername")))
                    .setCurChapterId(c.getInt(c.getColumnIndex("curchapterid")))
                    .setChapterIndex(c.getInt(c.getColumnIndex("chapterindex")))
                    .setStartPoint(c.getLong(c.getColumnIndex("startpoint")))
                    .setTotalChapterCount(c.getInt(c.getColumnIndex("totalchapters")))
                    .setBookCover(c.getString(c.getColumnIndex("cover")))
                    .setTagStatus(c.getInt(c.getColumnIndex("booktype")));
            return tag;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early null return and a caught exception.
            if (c != null) {
                c.close();
            }
        }
    }

    public OnlineTag getOnlineTag(String bookId) {
        return query("id = ?", bookId);
    }

    public OnlineTag findByPath(String path) {
        return query("path = ?", path);
    }

    public synchronized boolean removeTag(OnlineTag tag) {
        try {
            // True only when a row was deleted; a null tag throws inside the try and gives false.
            return helper.getDatabase().delete(TABLE, "id = ?", new String[]{tag.getBookId()}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the downloaded files of these chapters of the book.
     */
    public void deleteChapterRecords(String bookId, List<String> chapterIds) {
        // Only the .txt chapter files are removed; a failed or missing delete is ignored and the
        // book's row stays.
        for (String chapterId : chapterIds) {
            new File(getChapterFilePath(bookId, chapterId)).delete();
        }
    }
}
