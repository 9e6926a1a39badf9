/*
 * Stores one cloud reading place per book id in a SQLite table, through a DatabaseHelper that
 * creates the table on the first open of the cloud list database. Reads go through query, which
 * turns each row into a CloudBookmark. save writes a row with replace, so a second save for the
 * same book id overwrites the first. query and save are synchronized on the single instance.
 * Failures are printed and come back as an empty or partial list, null, or false.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.BaseDBHandler;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.cservice.cloud.CloudBookmark;

import java.util.ArrayList;

/**
 * Keeps the books whose reading place is kept in the cloud, one a book id: the place (chapter
 * and offset in it) and the cloud time it was last synced at.
 */
public class CloudBookHandle extends BaseDBHandler {
    private static final String TABLE = "cloudbooks";
    private static CloudBookHandle instance;
    private final DatabaseHelper helper;

    private CloudBookHandle() {
        helper = new DatabaseHelper(AppConfig.cloudListDbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // bookid is the primary key, which is what makes replace in save overwrite a row
                // instead of adding one. The column order is the order query reads them by index:
                // bookid 0, startoffset 1, position 2, chapterindex 3, booktype 4.
                db.execSQL("create table if not exists " + TABLE + " (bookid integer primary key, startoffset integer,"
                        + " position integer, chapterindex integer, booktype integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized CloudBookHandle getInstance() {
        if (instance == null) {
            instance = new CloudBookHandle();
        }
        return instance;
    }

    private synchronized ArrayList<CloudBookmark> query(String selection, String[] args) {
        ArrayList<CloudBookmark> result = new ArrayList<CloudBookmark>();
        Cursor c = null;
        try {
            c = helper.getDatabase().query(TABLE, null, selection, args, null, null, null);
            while (c.moveToNext()) {
                // Values are read by column position, so reordering the columns in onCreate would
                // change which value lands in which field.
                CloudBookmark book = new CloudBookmark(c.getLong(0), c.getLong(1), c.getInt(4));
                book.setPosition(c.getLong(2));
                book.setChapterIndex(c.getInt(3));
                result.add(book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public ArrayList<CloudBookmark> getCloudBooks() {
        return query(null, null);
    }

    public CloudBookmark getCloudBook(long bookId) {
        ArrayList<CloudBookmark> books = query("bookid = ?", new String[]{String.valueOf(bookId)});
        // bookid is unique, so at most one row matches. The result is null when the book has no
        // saved place, or when the query failed.
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * Counts by loading and building every row.
     */
    public int getBookCount() {
        return getCloudBooks().size();
    }

    /**
     * Keeps the book's place, replacing the one kept for its id.
     */
    public synchronized boolean save(CloudBookmark book) {
        if (book == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("bookid", book.getBookId());
        values.put("startoffset", book.getStartOffset());
        values.put("position", book.getPosition());
        values.put("chapterindex", book.getChapterIndex());
        values.put("booktype", book.getBookType());
        try {
            // replace returns -1 when the row could not be written, which gives false, as does any
            // exception.
            return helper.getDatabase().replace(TABLE, null, values) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
