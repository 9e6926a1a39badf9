/*
 * Stores each user's feed tab setup in one SQLite table keyed by a user tag and reads it back as a
 * FeedTabInfoBundle. A lazily created singleton owns the TabDatabaseHelper. Every read and write
 * runs inside a block synchronized on one static lock and closes the database in its finally
 * block, so each call opens and closes its own connection. saveTabFullData writes the raw tab JSON
 * and an optional order, while updateTabOrder and updateLastSelectedId each change one column of a
 * row that must already exist.
 */
package com.qq.reader.module.feed.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.appconfig.account.AccountBase;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;

import java.util.Iterator;

import org.json.JSONObject;

public class FeedTabDatabase extends AccountBase {

    private static FeedTabDatabase instance;
    /**
     * Synchronized so concurrent first callers share one instance; after reset() the next call
     * builds a fresh object with a new helper.
     */
    public static synchronized FeedTabDatabase getInstance() {
        if (instance == null) {
            instance = new FeedTabDatabase();
        }
        return instance;
    }

    public class TabDatabaseHelper extends DatabaseHelper {
        public TabDatabaseHelper(String dbName, SQLiteDatabase.CursorFactory factory, int version) {
            super(dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //lct key 是人的id  tjson是json列表
            db.execSQL("create table if not exists tabinfos (lct text, tjson text,ltorder text,lsi text,extra text )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private TabDatabaseHelper dbHelper;
    /**
     * Static rather than per instance, so an old instance still in use after reset() is serialized
     * with the new one.
     */
    private final static Object lock = new Object();
    private FeedTabDatabase(){
        dbHelper = new TabDatabaseHelper(AppConfig.FEED_TABS_DB_PATH, null, 1);
    }

    @Override
    public void reset() {
        // Only drops the static reference; the old object's helper is not closed here, and callers
        // holding that object keep using it.
        instance = null;
    }

    /**
     * Errors are printed, not thrown, so the bundle's fields stay null when no row matches or
     * anything fails before they are set.
     */
    public FeedTabInfoBundle loadTabInfo(String userTag,FeedTabLoader.TabParser tabParser){
        synchronized (lock) {
            FeedTabInfoBundle result = new FeedTabInfoBundle();
            Cursor cursor = null;
            try {
                cursor = dbHelper.getDatabase().query("tabinfos", new String[]{"lct", "tjson", "ltorder", "lsi"}, "lct=?", new String[]{userTag}, null, null, null);
                if(cursor.getCount()==0){
                    cursor.close();
                    cursor = dbHelper.getDatabase().query("tabinfos", new String[]{"lct", "tjson", "ltorder"}, "lct=?", new String[]{userTag}, null, null, null);
                }
                // Only the first matching row is read; any duplicate rows for the same tag are
                // ignored.
                if (cursor.moveToNext()) {
                    String tjson = cursor.getString(1);
                    String tori = cursor.getString(2);
                    String lsi = cursor.getString(3);
                    result.tabOrder=tori;
                    result.lastSelectedId=lsi;
                    result.originalTabJson=tjson;
                    if(tabParser!=null){
                        try {
                            // If the JSON fails to parse, tabInfos stays null while the raw
                            // strings set above remain in the result.
                            result.tabInfos = tabParser.parseTabs(new JSONObject(tjson));
                            //过滤掉
                            Iterator<FeedTabInfo> ite = result.tabInfos.iterator();
                            while (ite.hasNext()) {
                                FeedTabInfo info = ite.next();
                                // Removal goes through the iterator so the list can shrink while
                                // it is being walked.
                                if (!info.enable()) {
                                    ite.remove();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor!=null){
                    cursor.close();
                }
                // Runs on success and failure alike, which is why every method here must reopen
                // the database through getDatabase().
                dbHelper.closeDatabase();
            }
            return result;
        }
    }

    /**
     * Works as an upsert: update first, insert only when no row matched. A null order is left out,
     * which keeps the stored ltorder on update and leaves it null on insert. Example: the first
     * save for "u1" updates 0 rows and then inserts, and a positive row id gives true. A second
     * save updates 1 row, giving true. A failed insert returns -1, giving false.
     */
    boolean saveTabFullData(String jsonStr,String order,String userTag) {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                Logger.i("ORDER_ORDER"," saveTabFullData "+order);
                SQLiteDatabase s = dbHelper.getDatabase();
                ContentValues e = new ContentValues();
                if (order!=null) {
                    e.put("ltorder", order);
                }
                e.put("tjson", jsonStr);
                e.put("lct", userTag);
                // update returns the number of rows changed, not a row id, so duplicate rows would
                // give a count above 1.
                long rid = (long) s.update("tabinfos", e, "lct=?", new String[]{userTag});
                if (rid == 0L) {
                    rid = s.insert("tabinfos", (String) null, e);
                }

                return rid > 0L;
            } catch (Exception ex) {
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.closeDatabase();
            }
        }
    }

    /**
     * Returns false when the user tag has no row yet, so the order is only kept after
     * saveTabFullData has created the row.
     */
    boolean updateTabOrder(String order,String userTag){
        synchronized (lock) {
            try {
                Logger.i("ORDER_ORDER",order);
                SQLiteDatabase s = dbHelper.getDatabase();
                ContentValues e = new ContentValues();
                e.put("ltorder", order);
                int rid = s.update("tabinfos", e, "lct=?", new String[]{userTag});
                return rid > 0;
            } catch (Exception ex) {
                return false;
            } finally {
                dbHelper.closeDatabase();
            }
        }
    }

    /**
     * Like updateTabOrder, this only changes an existing row and returns false when no row matches
     * the user tag.
     */
    boolean updateLastSelectedId(String lsi,String userTag){
        synchronized (lock) {
            try {
                SQLiteDatabase s = dbHelper.getDatabase();
                ContentValues e = new ContentValues();
                e.put("lsi", lsi);
                int rid = s.update("tabinfos", e, "lct=?", new String[]{userTag});
                return rid > 0;
            } catch (Exception ex) {
                return false;
            } finally {
                dbHelper.closeDatabase();
            }
        }
    }
}
