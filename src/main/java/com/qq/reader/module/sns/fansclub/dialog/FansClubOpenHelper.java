/*
 * Creates the version-1 schema for the fans-club table: an autoincrement id plus bid, level and
 * date columns, each defaulting to 0. A unique index on bid limits each book to at most one row.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.monitor.debug.Logger;

public class FansClubOpenHelper extends DatabaseHelper {

    private final String logTag = "FansClub";

    public FansClubOpenHelper(final String strName, final SQLiteDatabase.CursorFactory factory, int version) {
        super(strName, factory, version);
    }


    @Override
    public void onCreate(final SQLiteDatabase db) {
        try {
            createTables(db);
        }
        catch (Exception e) {
            // Creation errors are only logged, so opening the helper does not fail even if the
            // table is absent.
            Logger.e(logTag, "createTable : " + e.getMessage());
        }
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists fans_club_table (_id integer primary key autoincrement,bid long default 0,level integer default 0,date integer default 0);");
        db.execSQL("create unique index if not exists idx on fans_club_table (bid);");
    }


    private void upgradeTables(SQLiteDatabase db, int oldVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades pass through to an empty step, so a version bump changes no tables.
        upgradeTables(db, oldVersion);
    }


}
