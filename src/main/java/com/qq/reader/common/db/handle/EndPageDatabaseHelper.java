package com.qq.reader.common.db.handle;

import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.DatabaseHelper;

/**
 * The book-end page's database: for each book, the chapter-comment and book-list ids it showed
 * and the day each was shown (the tables that ShowRecordStore's records read and write).
 */
public class EndPageDatabaseHelper extends DatabaseHelper {

    public EndPageDatabaseHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
        super(path, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists booklist_table_name (bid integer, showed_id text, showed_date text)");
        db.execSQL("create table if not exists comment_table_name (bid integer, showed_id text, showed_date text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
