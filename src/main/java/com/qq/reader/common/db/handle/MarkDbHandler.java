package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.BaseDBHandler;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.common.exception.DbBackupManager;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.readengine.model.ModelConstants;
import com.qq.reader.view.metro.MetroItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shelf and the bookmarks. Shelf marks (one a book, keyed by id) live in "marks";
 * bookmarks set by hand and chapter marks of a book (keyed by book path) live in "usermarks";
 * marks waiting to be deleted on the server live in "pendingdelete". Each whole open backs the file
 * up (DbBackupManager, at most every 12 hours); a file found corrupt is restored from that backup.
 */
public class MarkDbHandler extends BaseDBHandler {
    private static final String TABLE_MARKS = "marks";
    private static final String TABLE_USER_MARKS = "usermarks";
    private static final String TABLE_PENDING = "pendingdelete";
    /** The shelf's categories that the reader added; a shelf mark names its own in "category". */
    private static final String TABLE_CATEGORIES = "category";
    /** The kind column of usermarks: chapter marks of a book are kept beside its user marks. */
    private static final int KIND_USER = 0;
    private static final int KIND_CHAPTER = 1;

    private static MarkDbHandler instance;
    private final DatabaseHelper helper;

    private MarkDbHandler() {
        helper = new DatabaseHelper(AppConfig.defaultMDbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String columns = " (id text, bookid integer, name text, author text, path text, length integer, type integer,"
                        + " startpoint integer, starpointstr text, percent text, description text, encoding integer,"
                        + " operatetime integer, readtime integer, cover text, newcontent integer, finished integer,"
                        + " lastchapter text, lastupdatetime integer, netchannel text, totalchapters integer";
                db.execSQL("create table if not exists " + TABLE_MARKS + columns + ", category integer default 0)");
                db.execSQL("create table if not exists " + TABLE_CATEGORIES + " (id integer primary key autoincrement, name text)");
                db.execSQL("create table if not exists " + TABLE_PENDING + columns + ")");
                db.execSQL("create table if not exists " + TABLE_USER_MARKS + columns
                        + ", kind integer, chapterid integer, chapteroffset integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            /** the file was found corrupt and is being restored from the backup */
            private boolean restoring;

            @Override
            protected void onOpen(SQLiteDatabase db) {
                if (!restoring) {
                    DbBackupManager.getInstance().backupDb(0);
                }
            }

            @Override
            protected DatabaseErrorHandler getErrorHandler() {
                return new DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(SQLiteDatabase db) {
                        restoring = true;
                        new DefaultDatabaseErrorHandler().onCorruption(db);
                        DbBackupManager.getInstance().restoreDb(0);
                    }
                };
            }
        };
    }

    public static synchronized MarkDbHandler getInstance() {
        if (instance == null) {
            instance = new MarkDbHandler();
        }
        return instance;
    }

    /**
     * Drops the handler, so the next getInstance opens the database anew (after an account change
     * or a restore).
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    public synchronized void release() {
        helper.release();
    }

    private ContentValues toValues(Mark mark) {
        ContentValues values = new ContentValues();
        values.put("id", mark.getId());
        values.put("bookid", mark.getBookId());
        values.put("name", mark.getBookName());
        values.put("author", mark.getAuthor());
        values.put("path", mark.getBookPath());
        values.put("length", mark.getLength());
        values.put("type", mark.getType());
        values.put("startpoint", mark.getStartPoint());
        values.put("starpointstr", mark.getStarPointStr());
        values.put("percent", mark.getPercentStr());
        values.put("description", mark.getDescriptionStr());
        values.put("encoding", mark.getEncoding());
        values.put("operatetime", mark.getOperateTime());
        values.put("readtime", mark.getReadTime());
        values.put("cover", mark.getImageURI());
        values.put("newcontent", mark.hasNewContent() ? 1 : 0);
        values.put("finished", mark.getIsFinish());
        values.put("lastchapter", mark.getLastUpdateChapter());
        values.put("lastupdatetime", mark.getLastUpdateTime());
        values.put("netchannel", mark.getNetChannelId());
        values.put("totalchapters", mark.getTotalChapterCount());
        if (mark instanceof UserMark) {
            values.put("chapterid", ((UserMark) mark).getChapterId());
            values.put("chapteroffset", ((UserMark) mark).getChapterOffset());
        }
        return values;
    }

    private Mark fromCursor(Cursor c, boolean userMark) {
        Mark mark;
        String name = c.getString(c.getColumnIndex("name"));
        String path = c.getString(c.getColumnIndex("path"));
        int type = c.getInt(c.getColumnIndex("type"));
        if (userMark) {
            mark = new UserMark(c.getLong(c.getColumnIndex("bookid")), path, name,
                    c.getInt(c.getColumnIndex("chapterid")), c.getLong(c.getColumnIndex("chapteroffset")),
                    c.getLong(c.getColumnIndex("startpoint")), type, c.getLong(c.getColumnIndex("operatetime")),
                    c.getString(c.getColumnIndex("percent")), c.getString(c.getColumnIndex("description")));
        } else {
            mark = new LocalMark(name, path, c.getLong(c.getColumnIndex("length")), type, false);
            mark.setStartPoint(c.getLong(c.getColumnIndex("startpoint")))
                    .setPercentStr(c.getString(c.getColumnIndex("percent")))
                    .setDescriptionStr(c.getString(c.getColumnIndex("description")))
                    .setOperateTime(c.getLong(c.getColumnIndex("operatetime")));
        }
        mark.setId(c.getString(c.getColumnIndex("id")))
                .setBookId(c.getLong(c.getColumnIndex("bookid")))
                .setAuthor(c.getString(c.getColumnIndex("author")))
                .setStarPointStr(c.getString(c.getColumnIndex("starpointstr")))
                .setEncoding(c.getInt(c.getColumnIndex("encoding")))
                .setReadTime(c.getLong(c.getColumnIndex("readtime")))
                .setCoverUrl(c.getString(c.getColumnIndex("cover")))
                .setHasNewContent(c.getInt(c.getColumnIndex("newcontent")) == 1)
                .setFinished(c.getInt(c.getColumnIndex("finished")) == 1)
                .setLastUpdateChapter(c.getString(c.getColumnIndex("lastchapter")))
                .setLastUpdateTime(c.getLong(c.getColumnIndex("lastupdatetime")))
                .setNetChannel(c.getString(c.getColumnIndex("netchannel")))
                .setTotalChapterCount(c.getInt(c.getColumnIndex("totalchapters")));
        return mark;
    }

    private synchronized ArrayList<Mark> query(String table, String selection, String[] args, String orderBy) {
        ArrayList<Mark> result = new ArrayList<Mark>();
        Cursor c = null;
        try {
            c = helper.getDatabase().query(table, null, selection, args, null, null, orderBy);
            while (c.moveToNext()) {
                result.add(fromCursor(c, TABLE_USER_MARKS.equals(table)));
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

    private Mark first(List<Mark> marks) {
        return marks.isEmpty() ? null : marks.get(0);
    }

    /**
     * Adds the mark to the shelf, replacing one with the same id. With updateTime the mark's
     * operate time becomes now, which puts it first on the shelf.
     */
    public synchronized boolean addMark(Mark mark, boolean updateTime) {
        if (mark == null) {
            return false;
        }
        if (updateTime) {
            mark.setOperateTime(System.currentTimeMillis());
        }
        try {
            SQLiteDatabase db = helper.getDatabase();
            int category = count("select category from " + TABLE_MARKS + " where id = ?", new String[]{mark.getId()});
            db.delete(TABLE_MARKS, "id = ?", new String[]{mark.getId()});
            ContentValues values = toValues(mark);
            values.put("category", category);
            return db.insert(TABLE_MARKS, null, values) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the mark's reading place back; with updateTime it also becomes the last read.
     */
    public synchronized boolean saveMark(Mark mark, boolean updateTime) {
        return addMark(mark, updateTime);
    }

    /**
     * The shelf, last operated first; a book waiting for its cloud delete is off it already.
     */
    public List<Mark> getAllMarks() {
        return query(TABLE_MARKS, "id not in (select id from " + TABLE_PENDING + ")", null, "operatetime desc");
    }

    /**
     * Shelf books read from a local file (no net id).
     */
    public List<Mark> getLocalMarks() {
        return query(TABLE_MARKS, "bookid <= 0 and id not in (select id from " + TABLE_PENDING + ")", null,
                "operatetime desc");
    }

    /**
     * Shelf books that belong to the online store.
     */
    public List<Mark> getCloudMarks() {
        return query(TABLE_MARKS, "bookid > 0 and id not in (select id from " + TABLE_PENDING + ")", null,
                "operatetime desc");
    }

    /**
     * The books of a category: the online ones, the ones on the device, or those the reader put in
     * one of the added categories.
     */
    public synchronized int getCategoryBookCount(int categoryId) {
        if (categoryId == ModelConstants.SYSTEM_ITEM_FIRST) {
            return getCloudMarks().size();
        }
        if (categoryId == ModelConstants.SYSTEM_ITEM_SECOND) {
            return getLocalMarks().size();
        }
        return count("select count(*) from " + TABLE_MARKS + " where category = ?",
                new String[]{String.valueOf(categoryId)});
    }

    /**
     * The two fixed categories, then the added ones in the order they were added, each with its
     * count of books.
     */
    public synchronized ArrayList<MetroItem> getCategoryItems() {
        ArrayList<MetroItem> items = new ArrayList<MetroItem>();
        items.add(new MetroItem(ModelConstants.SYSTEM_ITEM_FIRST, ReaderApplication.getApplicationImp()
                .getString(R.string.category_cloud_books), getCategoryBookCount(ModelConstants.SYSTEM_ITEM_FIRST)));
        items.add(new MetroItem(ModelConstants.SYSTEM_ITEM_SECOND, ReaderApplication.getApplicationImp()
                .getString(R.string.category_local_books), getCategoryBookCount(ModelConstants.SYSTEM_ITEM_SECOND)));
        List<Integer> ids = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        Cursor c = null;
        try {
            c = helper.getDatabase().rawQuery("select id, name from " + TABLE_CATEGORIES + " order by id", null);
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
                names.add(c.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            items.add(new MetroItem(ids.get(i), names.get(i), getCategoryBookCount(ids.get(i))));
        }
        return items;
    }

    public synchronized boolean addCategory(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        try {
            return helper.getDatabase().insert(TABLE_CATEGORIES, null, values) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized boolean renameCategory(String oldName, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        try {
            return helper.getDatabase().update(TABLE_CATEGORIES, values, "name = ?", new String[]{oldName}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The category goes; its books stay on the shelf, in no category.
     */
    public synchronized boolean removeCategory(String name) {
        try {
            SQLiteDatabase db = helper.getDatabase();
            db.execSQL("update " + TABLE_MARKS + " set category = 0 where category in (select id from "
                    + TABLE_CATEGORIES + " where name = ?)", new Object[]{name});
            return db.delete(TABLE_CATEGORIES, "name = ?", new String[]{name}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized int getMarkCount() {
        return count("select count(*) from " + TABLE_MARKS, null);
    }

    /** The count that the query selects; 0 when it fails. */
    private int count(String sql, String[] args) {
        Cursor c = null;
        try {
            c = helper.getDatabase().rawQuery(sql, args);
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public Mark getMark(String id) {
        return getMark(id, false);
    }

    /**
     * The shelf mark with this id; with orByPath a mark whose book path is the id also matches.
     */
    public Mark getMark(String id, boolean orByPath) {
        if (id == null) {
            return null;
        }
        if (orByPath) {
            return first(query(TABLE_MARKS, "id = ? or path = ?", new String[]{id, id}, null));
        }
        return first(query(TABLE_MARKS, "id = ?", new String[]{id}, null));
    }

    public Mark getMarkById(String id) {
        return getMark(id, false);
    }

    public Mark findMarkById(String id) {
        return getMark(id, false);
    }

    public Mark getMarkByBookId(String bookId) {
        return first(query(TABLE_MARKS, "bookid = ?", new String[]{bookId}, null));
    }

    public Mark getBookMark(long bookId) {
        return getMarkByBookId(String.valueOf(bookId));
    }

    /**
     * The shelf mark of the book at this path; withUserMark also looks among the bookmarks.
     */
    public Mark getMarkByPath(String path, boolean withUserMark) {
        Mark mark = first(query(TABLE_MARKS, "path = ?", new String[]{path}, null));
        if (mark == null && withUserMark) {
            mark = first(query(TABLE_USER_MARKS, "path = ?", new String[]{path}, null));
        }
        return mark;
    }

    public boolean deleteMark(String id) {
        return deleteMark(id, false);
    }

    /**
     * Takes the book off the shelf, and off the pending deletes; withUserMarks also drops its
     * bookmarks and chapter marks.
     */
    public synchronized boolean deleteMark(String id, boolean withUserMarks) {
        try {
            SQLiteDatabase db = helper.getDatabase();
            Mark mark = getMark(id, false);
            int n = db.delete(TABLE_MARKS, "id = ?", new String[]{id});
            db.delete(TABLE_PENDING, "id = ?", new String[]{id});
            if (withUserMarks && mark != null) {
                db.delete(TABLE_USER_MARKS, "path = ?", new String[]{mark.getBookPath()});
            }
            return n > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized boolean deleteMarks(List<Mark> marks) {
        boolean ok = true;
        for (Mark mark : marks) {
            ok &= deleteMark(mark.getId(), true);
        }
        return ok;
    }

    /**
     * Deletes the books' files from disk.
     */
    public void deleteMarkData(List<Mark> marks) {
        for (Mark mark : marks) {
            String path = mark.getBookPath();
            if (path != null && path.length() > 0) {
                new File(path).delete();
            }
        }
    }

    public synchronized boolean addPendingDeleteMarks(List<Mark> marks) {
        try {
            SQLiteDatabase db = helper.getDatabase();
            for (Mark mark : marks) {
                db.delete(TABLE_PENDING, "id = ?", new String[]{mark.getId()});
                db.insert(TABLE_PENDING, null, toValues(mark));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ArrayList<Mark> getPendingDeleteMarks() {
        return query(TABLE_PENDING, null, null, null);
    }

    /**
     * Adds a bookmark set by hand.
     */
    public synchronized boolean addUserMark(UserMark mark) {
        try {
            ContentValues values = toValues(mark);
            values.put("kind", KIND_USER);
            return helper.getDatabase().insert(TABLE_USER_MARKS, null, values) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the bookmark of this book at this start point.
     */
    public synchronized boolean deleteUserMark(UserMark mark) {
        try {
            return helper.getDatabase().delete(TABLE_USER_MARKS, "kind = ? and path = ? and startpoint = ?",
                    new String[]{String.valueOf(KIND_USER), mark.getBookPath(), String.valueOf(mark.getStartPoint())}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The bookmarks of a book, found by its net id when it has one, else by its path; newest
     * first.
     */
    public List<Mark> getUserMarks(long bookNetId, String bookPath) {
        if (bookNetId > 0) {
            return query(TABLE_USER_MARKS, "kind = ? and bookid = ?",
                    new String[]{String.valueOf(KIND_USER), String.valueOf(bookNetId)}, "operatetime desc");
        }
        return query(TABLE_USER_MARKS, "kind = ? and path = ?",
                new String[]{String.valueOf(KIND_USER), bookPath}, "operatetime desc");
    }

    /**
     * Replaces the chapter marks (the table of contents found in the file) of the book at path.
     */
    public synchronized boolean saveMarks(String path, Mark[] marks, boolean replace) {
        try {
            SQLiteDatabase db = helper.getDatabase();
            db.beginTransaction();
            try {
                if (replace) {
                    db.delete(TABLE_USER_MARKS, "kind = ? and path = ?", new String[]{String.valueOf(KIND_CHAPTER), path});
                }
                for (Mark mark : marks) {
                    if (mark == null) {
                        continue;
                    }
                    ContentValues values = toValues(mark);
                    values.put("path", path);
                    values.put("kind", KIND_CHAPTER);
                    db.insert(TABLE_USER_MARKS, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The chapter marks of the book at path, in the order of the text.
     */
    public Mark[] getChapterMarks(String path) {
        List<Mark> marks = query(TABLE_USER_MARKS, "kind = ? and path = ?",
                new String[]{String.valueOf(KIND_CHAPTER), path}, "startpoint asc");
        return marks.toArray(new Mark[marks.size()]);
    }

    /**
     * The chapter id of a bookmark at startPoint: the place, from 1, of its chapter among the
     * chapter marks of the book at path; 0 before the first or while none are known.
     */
    public int getChapterId(String path, long startPoint) {
        int chapterId = 0;
        for (Mark chapter : getChapterMarks(path)) {
            if (chapter.getStartPoint() <= startPoint) {
                chapterId++;
            }
        }
        return chapterId;
    }

    /**
     * Deletes the chapter marks of the book at path, and its user marks too when withUserMarks.
     */
    public synchronized boolean removeMarks(String path, boolean withUserMarks) {
        try {
            SQLiteDatabase db = helper.getDatabase();
            db.delete(TABLE_USER_MARKS, "kind = ? and path = ?", new String[]{String.valueOf(KIND_CHAPTER), path});
            if (withUserMarks) {
                db.delete(TABLE_USER_MARKS, "kind = ? and path = ?", new String[]{String.valueOf(KIND_USER), path});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean hasChapterMarks(String path, boolean withUserMarks) {
        if (getChapterMarks(path).length > 0) {
            return true;
        }
        return withUserMarks && !getUserMarks(0, path).isEmpty();
    }
}
