package com.qq.reader.module.bookstore.search;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.DatabaseHelper;

/**
 * The search history: the words searched, each under its category (5 books, 6 audio books), in
 * the search history database.
 */
public class SearchHistoryManager {
    private static SearchHistoryManager instance;
    private final DatabaseHelper helper;

    private SearchHistoryManager(Context context) {
        helper = new DatabaseHelper(AppConfig.UserConfig.getSearchHistoryDbPath(context), null, 1) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("create table if not exists history (words text, category integer, time integer)");
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SearchHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryManager(context);
        }
        return instance;
    }

    /** Drops the words from the category's history; false when the database can't be had. */
    public synchronized boolean removeHistory(String words, int category) {
        try {
            helper.getDatabase().delete("history", "words = ? and category = ?",
                    new String[]{String.valueOf(words), String.valueOf(category)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
