package com.qq.reader.common.reddot;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the red dots by id in the database at AppConfig.redDotDbPath, with whether each was clicked
 * and its mark, so that a dot clicked once stays away across starts.
 */
public class RedDotManager {
    private static final String TABLE = "reddot";
    private static RedDotManager sInstance;
    private final DatabaseHelper mHelper;

    private RedDotManager() {
        mHelper = new DatabaseHelper(AppConfig.redDotDbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists " + TABLE + " (id text primary key, start_time integer,"
                        + " end_time integer, clicked integer, type integer, extra text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized RedDotManager getInstance() {
        if (sInstance == null) {
            sInstance = new RedDotManager();
        }
        return sInstance;
    }

    public synchronized RedDot getRedDot(String id) {
        Cursor cursor = null;
        try {
            cursor = mHelper.getDatabase().query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The stored dot of id when it shows now, else null. */
    public RedDot getVisibleItem(String id) {
        RedDot dot = getRedDot(id);
        return dot != null && dot.isVisible() ? dot : null;
    }

    /** The stored dots of these ids that show now. */
    public List<RedDot> getAvailable(List<String> ids) {
        List<RedDot> dots = new ArrayList<RedDot>();
        for (String id : ids) {
            RedDot dot = getVisibleItem(id);
            if (dot != null) {
                dots.add(dot);
            }
        }
        return dots;
    }

    public boolean hasRedDot(String id) {
        return getRedDot(id) != null;
    }

    /** Keeps a mark that never ends (a first visit, say). */
    public void addRedDot(String id) {
        addRedDot(new RedDot(id, 0, 0, 0, 0, null), false);
    }

    /**
     * Keeps dot; a dot already kept under its id with the same times keeps its clicked state and
     * mark unless replace (new times are a new dot). Returns whether the dot is new or its times
     * changed.
     */
    public synchronized boolean addRedDot(RedDot dot, boolean replace) {
        RedDot old = getRedDot(dot.getId());
        boolean changed = old == null || old.getStartTime() != dot.getStartTime() || old.getEndTime() != dot.getEndTime();
        if (!changed && !replace) {
            dot.setClicked(old.isClicked());
            dot.setExtra(old.getExtra());
        }
        save(dot);
        return changed;
    }

    /**
     * Keeps the dots that the server sent; with clearOthers the kept dots it did not send go. Returns
     * how many of them are new or changed.
     */
    public synchronized int updateRedDots(List<RedDot> dots, boolean clearOthers) {
        int changed = 0;
        if (clearOthers) {
            List<String> keep = new ArrayList<String>();
            if (dots != null) {
                for (RedDot dot : dots) {
                    keep.add(dot.getId());
                }
            }
            List<String> gone = new ArrayList<String>();
            Cursor cursor = null;
            try {
                cursor = mHelper.getDatabase().query(TABLE, new String[]{"id"}, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    if (!keep.contains(cursor.getString(0))) {
                        gone.add(cursor.getString(0));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (String id : gone) {
                mHelper.getDatabase().delete(TABLE, "id = ?", new String[]{id});
            }
        }
        if (dots != null) {
            for (RedDot dot : dots) {
                if (addRedDot(dot, false)) {
                    changed++;
                }
            }
        }
        return changed;
    }

    /** Keeps that dot was clicked, with its mark. */
    public synchronized void markRedDot(RedDot dot) {
        if (dot != null) {
            save(dot);
        }
    }

    private void save(RedDot dot) {
        ContentValues values = new ContentValues();
        values.put("id", dot.getId());
        values.put("start_time", dot.getStartTime());
        values.put("end_time", dot.getEndTime());
        values.put("clicked", dot.isClicked() ? 1 : 0);
        values.put("type", dot.getType());
        values.put("extra", dot.getExtra());
        mHelper.getDatabase().replace(TABLE, null, values);
    }

    private static RedDot read(Cursor c) {
        return new RedDot(c.getString(0), c.getLong(1), c.getLong(2), c.getInt(3), c.getInt(4), c.getString(5));
    }
}
