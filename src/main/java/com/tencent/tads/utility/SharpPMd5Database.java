/*
 * Keeps a single-table SQLite store that maps a hash string to an MD5 string, with at most one row
 * per hash because the key column is UNIQUE. One helper instance is built through a holder class
 * on the first getInstance call, using AdCoreUtils.CONTEXT. updateOrInsert looks the hash up with
 * selectByUrlHash, then updates or inserts; selectAll and deleteByUrlHash read or remove rows.
 * Each method logs its arguments first. Any schema version change drops the table and recreates it
 * empty.
 */
package com.tencent.tads.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;

import java.util.ArrayList;
import java.util.List;

public class SharpPMd5Database extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "SharpPInfo.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "urlmd5";
    private static final String COLUMN_ID = "id";

    /**
     * Key column: SharpPUtils stores the MD5 of a JPEG's path here, and the UNIQUE constraint from
     * onCreate allows at most one row per value.
     */
    private static final String COLUMN_URL_HASH = "filepathhash";
    private static final String COLUMN_MD5 = "md5";

    private static final String SELECTION_BY_URL_HASH = COLUMN_URL_HASH + " = ?";

    /**
     * Row holder. As a non-static inner class, each instance keeps a reference to the helper that
     * created it.
     */
    public class SharpPMd5Info {
        public long id;
        public String filePathHash;
        public String md5;
    }

    private SharpPMd5Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static class InstanceHolder {
        /**
         * The JVM initializes the holder class on its first access, so the helper is built lazily
         * and once, reading AdCoreUtils.CONTEXT at that moment.
         */
        private static SharpPMd5Database instance = new SharpPMd5Database(AdCoreUtils.CONTEXT);
    }

    public static SharpPMd5Database getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_URL_HASH + " TEXT UNIQUE," +
                COLUMN_MD5 + " TEXT" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored hash-to-MD5 record is lost on a version change; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A lower version is handled the same way as a higher one: drop and recreate.
        onUpgrade(db, oldVersion, newVersion);
    }

    public boolean updateOrInsert(String filePathHash, String md5) {
        SLog.d("SharpPMd5Helper", "updateOrInsert, filePathHash: " + filePathHash + ", md5: " + md5);
        if (TextUtils.isEmpty(filePathHash) || TextUtils.isEmpty(md5)) {
            return false;
        }

        // The lookup chooses between update and insert, so an existing hash keeps its id and only
        // its md5 value changes.
        SharpPMd5Database.SharpPMd5Info curInfo = this.selectByUrlHash(filePathHash);
        SLog.d("SharpPMd5Helper", "updateOrInsert, sharpPMd5Info: " + curInfo);

        boolean ret = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (curInfo != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_MD5, md5);

            int recordNum = db.update(TABLE_NAME, values, SELECTION_BY_URL_HASH, new String[]{filePathHash});
            // update returns the number of affected rows; 0 means no row matched the hash, which
            // is reported as false.
            if (recordNum <= 0) {
                ret = false;
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_URL_HASH, filePathHash);
            values.put(COLUMN_MD5, md5);

            // insert returns the new row id, or -1 on failure. Auto-assigned ids start at 1, so
            // the <= 0 test catches the -1.
            long recordNum = db.insert(TABLE_NAME, null, values);
            if (recordNum <= 0) {
                ret = false;
            }
        }

        return ret;
    }

    public SharpPMd5Info selectByUrlHash(String urlHash) {
        SLog.d("SharpPMd5Helper", "selectSharpPMd5InfoByUrlHash, filePathHash: " + urlHash);
        if (TextUtils.isEmpty(urlHash)) {
            return null;
        }

        SharpPMd5Info result = null;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, SELECTION_BY_URL_HASH, new String[]{urlHash}, null, null, null);
        try {
            // The UNIQUE column allows at most one match, so only the first row is read; with no
            // match the method returns null.
            if (cursor.moveToNext()) {
                result = new SharpPMd5Info();
                result.id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                result.filePathHash = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL_HASH));
                result.md5 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MD5));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public List<SharpPMd5Info> selectAll() {
        SLog.d("SharpPMd5Helper", "selectAll");

        SQLiteDatabase db = this.getWritableDatabase();

        // With no selection every row is returned; an empty table gives an empty list, not null.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<SharpPMd5Info> result = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                SharpPMd5Info curInfo = new SharpPMd5Info();
                curInfo.id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                curInfo.filePathHash = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL_HASH));
                curInfo.md5 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MD5));

                result.add(curInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public boolean deleteByUrlHash(String urlHash) {
        SLog.d("SharpPMd5Helper", "deleteSharpPMd5InfoByUrlHash, filePathHash: " + urlHash);
        SQLiteDatabase db = this.getWritableDatabase();

        int recordNum = db.delete(TABLE_NAME, SELECTION_BY_URL_HASH, new String[]{urlHash});
        // True only when at least one row was removed; a hash that is not stored gives false.
        if (recordNum > 0) {
            return true;
        }

        return false;
    }
}
