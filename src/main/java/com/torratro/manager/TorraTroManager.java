/*
 * Stores the module's local data in SQLite through one SQLiteOpenHelper. Reading progress has one
 * row per account and comic. Sections are saved whole as Gson JSON, one row per comic and section.
 * Every public method is synchronized on the instance, so calls from different threads run one at
 * a time. Saves replace any row with the same primary key, queries return null when no row
 * matches, and section rows are deleted for a whole comic or for named sections.
 */
package com.torratro.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicProgressEntity;

import java.util.List;

/**
 * The comic module's local store (database comic.db): each account's reading progress per comic,
 * and the sections whose picture lists were fetched or downloaded.
 */
public class TorraTroManager {
    private static final String T_PROGRESS = "progress";
    private static final String T_SECTION = "section";

    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();

    public TorraTroManager(Context context) {
        // The database file is opened on the first getWritableDatabase or getReadableDatabase
        // call, and onCreate runs only when the file is new.
        helper = new SQLiteOpenHelper(context, "comic.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key (account, comic_id) makes a later save for the same pair replace
                // the row, so each account keeps just its latest position per comic.
                db.execSQL("CREATE TABLE " + T_PROGRESS + " (account TEXT, comic_id TEXT, section_id TEXT,"
                        + " section_index INTEGER, pic_id TEXT, pic_index INTEGER, pic_offset INTEGER,"
                        + " chapter_name TEXT, PRIMARY KEY (account, comic_id))");
                // data holds the whole ChapterInfo as JSON. comic_id and section_id are kept as
                // their own columns so rows can be found and deleted without parsing it.
                db.execSQL("CREATE TABLE " + T_SECTION + " (comic_id TEXT, section_id TEXT, data TEXT,"
                        + " PRIMARY KEY (comic_id, section_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void saveReadProgress(ComicProgressEntity e) {
        ContentValues v = new ContentValues();
        v.put("account", e.account);
        v.put("comic_id", e.comicId);
        v.put("section_id", e.sectionId);
        v.put("section_index", e.sectionIndex);
        v.put("pic_id", e.picId);
        v.put("pic_index", e.picIndex);
        v.put("pic_offset", e.picOffset);
        v.put("chapter_name", e.lastReadChapterName);
        // CONFLICT_REPLACE removes the existing row with the same key and inserts this one.
        helper.getWritableDatabase().insertWithOnConflict(T_PROGRESS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The account's progress in the comic, or null when it has none.
     */
    public synchronized ComicProgressEntity findReadProgress(String account, String comicId) {
        Cursor c = helper.getReadableDatabase().query(T_PROGRESS, null, "account = ? AND comic_id = ?",
                new String[]{account, comicId}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ComicProgressEntity e = new ComicProgressEntity();
            e.account = account;
            e.comicId = comicId;
            // Columns are looked up by name, so their order in CREATE TABLE does not matter here.
            e.sectionId = c.getString(c.getColumnIndex("section_id"));
            e.sectionIndex = c.getInt(c.getColumnIndex("section_index"));
            e.picId = c.getString(c.getColumnIndex("pic_id"));
            e.picIndex = c.getInt(c.getColumnIndex("pic_index"));
            e.picOffset = c.getInt(c.getColumnIndex("pic_offset"));
            e.lastReadChapterName = c.getString(c.getColumnIndex("chapter_name"));
            return e;
        } finally {
            c.close();
        }
    }

    public synchronized void saveChapter(ChapterInfo chapter) {
        ContentValues v = new ContentValues();
        v.put("comic_id", chapter.comicId);
        v.put("section_id", chapter.sectionId);
        // Gson skips transient fields, so fromLocal and the pictures' bitmaps and barrages are not
        // stored; a chapter read back has fromLocal false.
        v.put("data", gson.toJson(chapter));
        helper.getWritableDatabase().insertWithOnConflict(T_SECTION, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored section with its pictures, or null.
     */
    public synchronized ChapterInfo queryChapter(String comicId, String sectionId) {
        Cursor c = helper.getReadableDatabase().query(T_SECTION, new String[]{"data"},
                "comic_id = ? AND section_id = ?", new String[]{comicId, sectionId}, null, null, null);
        try {
            // Column 0 is data, the only column asked for.
            return c.moveToFirst() ? gson.fromJson(c.getString(0), ChapterInfo.class) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The comic was updated (or its files deleted): with hasUpdate its stored sections are dropped,
     * so they are fetched anew.
     */
    public synchronized void setUpdateFlag(String comicId, boolean hasUpdate) {
        if (hasUpdate) {
            // With hasUpdate false nothing changes, and progress rows are never touched here.
            helper.getWritableDatabase().delete(T_SECTION, "comic_id = ?", new String[]{comicId});
        }
    }

    /**
     * These sections of the comic changed on the server: their stored copies are dropped.
     */
    public synchronized void updateSections(String comicId, List<String> sectionIds) {
        // Each id gets its own delete. An empty list deletes nothing, and ids with no stored row
        // are passed over.
        for (String sid : sectionIds) {
            helper.getWritableDatabase().delete(T_SECTION, "comic_id = ? AND section_id = ?",
                    new String[]{comicId, sid});
        }
    }
}
