/*
 * Keeps one comment-zone record per book in a SQLite table of the reader zone database, created on
 * first open through DatabaseHelper. saveRecord writes with replace, so each book id holds only
 * its latest values. getAllRecords reads every row back into a map keyed by book id. Both methods
 * are synchronized on the single instance, and database errors are printed rather than thrown.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.DatabaseHelper;

import java.util.HashMap;

/**
 * The comment zones of the shelf's books as last seen (the reader zone database): per book, its
 * comment count, how many of them are new, the fans club's progress text and the sign-in state.
 */
public class CommentDbHandler {
    private static final String TABLE = "comment_record";
    private static CommentDbHandler instance;
    private final DatabaseHelper helper;

    /** one book's comment zone */
    public static class CommentRecord {
        public long bookId;
        public int commentCount;
        public int newCommentCount;
        public String progress;
        public int signStatus;

        /**
         * Leaves every field at its default: 0 for the numbers and null for progress.
         */
        public CommentRecord() {
        }

        public CommentRecord(long bookId, int commentCount, int newCommentCount, String progress, int signStatus) {
            this.bookId = bookId;
            this.commentCount = commentCount;
            this.newCommentCount = newCommentCount;
            this.progress = progress;
            this.signStatus = signStatus;
        }
    }

    public static synchronized CommentDbHandler getInstance() {
        if (instance == null) {
            instance = new CommentDbHandler();
        }
        return instance;
    }

    private CommentDbHandler() {
        helper = new DatabaseHelper(AppConfig.readerZoneDbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // bid is stored as text and is the primary key, which lets replace overwrite a
                // book's row. getAllRecords parses it back into a long.
                db.execSQL("create table if not exists " + TABLE + " (bid text primary key, comment_count integer,"
                        + " new_comment_count integer, progress text, sign_status integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** the records of all books, by book id */
    public synchronized HashMap<Long, CommentRecord> getAllRecords() {
        HashMap<Long, CommentRecord> records = new HashMap<Long, CommentRecord>();
        Cursor cursor = null;
        try {
            cursor = helper.getDatabase().query(TABLE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Columns are read by position, in onCreate's order: bid, comment_count,
                // new_comment_count, progress, sign_status. A bid that is not a number throws
                // NumberFormatException, and the catch below then returns the records read so far.
                CommentRecord record = new CommentRecord(Long.parseLong(cursor.getString(0)), cursor.getInt(1),
                        cursor.getInt(2), cursor.getString(3), cursor.getInt(4));
                // Each bid is unique in the table, so each key gets a single record.
                records.put(record.bookId, record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /** writes a book's record, in place of the one it had */
    public synchronized void saveRecord(String bookId, int commentCount, int newCommentCount, String progress, int signStatus) {
        // bookId is stored exactly as given, and only a numeric one can be read back by
        // getAllRecords.
        ContentValues values = new ContentValues();
        values.put("bid", bookId);
        values.put("comment_count", commentCount);
        values.put("new_comment_count", newCommentCount);
        values.put("progress", progress);
        values.put("sign_status", signStatus);
        try {
            // The result of replace is ignored, so a failed write shows only as a printed stack
            // trace, or not at all when replace itself reports the failure.
            helper.getDatabase().replace(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
