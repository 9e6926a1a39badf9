/*
 * Stores a reader's notes, the server's details about them, and each book's sync record in three
 * tables of one SQLite file, through a single lazily created instance. Callers hand in ReaderNote
 * objects, which values() maps onto columns. Reads pass through notes() and infos(), which map
 * rows back into objects. Most note updates and deletes go through one choice: a non-empty server
 * id (paraCmtId) selects rows by that id, and otherwise the row id is used. Most methods catch
 * database errors, print them, and return false, -1, 0, null or an empty list. A few, such as
 * clearNotes and insertNoteInfo, let the error reach the caller.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.BaseDBHandler;
import com.qq.reader.common.db.DatabaseHelper;
import com.qq.reader.framework.progress.ReadProgress;
import com.qq.reader.module.readpage.business.note.NoteInfo;
import com.qq.reader.readengine.model.ReaderNote;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notes and highlights: each note ("notes": its passage, its text, where it stands in
 * the book, its server id and its sync state), the server's details of a book's notes
 * ("noteinfos"), and each book's sync record ("progress": the version and expiry of the book's
 * notes on the server, as the chapter and offset of a ReadProgress, with its read progress and
 * state). A local book's notes are keyed by its path's hash, an online book's by its id.
 */
public class NoteDao extends BaseDBHandler {
    private static final String NOTES = "notes";
    private static final String INFOS = "noteinfos";
    private static final String PROGRESS = "progress";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NoteDao instance;
    private final DatabaseHelper helper;

    private NoteDao() {
        helper = new DatabaseHelper(AppConfig.cloudNoteDbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A note's place is stored twice: as the text positions startpos and endpos, and
                // as chapter and offset numbers. Rows are read back in chapter and offset order.
                db.execSQL("create table if not exists " + NOTES + " (id integer primary key autoincrement, bookid integer,"
                        + " pathhash integer, bookpath text, startpos text, endpos text, selected text, comment text,"
                        + " createtime integer, modifytime integer, startchapter integer, startoffset integer, endchapter integer,"
                        + " endoffset integer, color integer, notetype integer, startkey integer, endkey integer,"
                        + " formatversion integer, paracmtid text, private integer, syncstate integer, chaptername text,"
                        + " extra text, linecontent text, startuuid integer, startcid integer, enduuid integer, endcid integer,"
                        + " paraoffset integer)");
                // paracmtid is the primary key, so the replace in insertNoteInfo keeps one row for
                // each server id.
                db.execSQL("create table if not exists " + INFOS + " (paracmtid text primary key, bookid integer,"
                        + " agree integer, replycount integer, createtime integer, original text, deloriginal integer,"
                        + " replyednick text, replyreplayednick text)");
                // bookid is the primary key, so each book has at most one record. For sync
                // records, chapterid holds the server version and chapteroffset holds the expiry
                // time.
                db.execSQL("create table if not exists " + PROGRESS + " (bookid integer primary key, chapterid integer,"
                        + " chapteroffset integer, progress integer, state integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized NoteDao getInstance() {
        if (instance == null) {
            instance = new NoteDao();
        }
        return instance;
    }

    /**
     * Asks the helper for the database on every call rather than keeping a reference to it.
     */
    private SQLiteDatabase db() {
        return helper.getDatabase();
    }

    /**
     * Turns a long into the string form that selection arguments need.
     */
    private static String s(long value) {
        return String.valueOf(value);
    }

    // ---- notes ----

    private ContentValues values(ReaderNote note) {
        ContentValues v = new ContentValues();
        v.put("bookid", note.getBookId());
        // The path's String hash made non-negative; for example "ab" hashes to 97*31+98 = 3105.
        // Math.abs leaves Integer.MIN_VALUE negative. A null path throws here, which is why
        // addNote replaces null with "".
        v.put("pathhash", Math.abs(note.getBookPath().hashCode()));
        v.put("bookpath", note.getBookPath());
        v.put("startpos", note.getStartPos());
        v.put("endpos", note.getEndPos());
        v.put("selected", note.getSelectedText());
        v.put("comment", note.getNoteContent());
        v.put("createtime", note.getCreateTime());
        v.put("modifytime", note.getModifyTime());
        v.put("startchapter", note.getStartChapter());
        v.put("startoffset", note.getStartOffset());
        v.put("endchapter", note.getEndChapter());
        v.put("endoffset", note.getEndOffset());
        v.put("color", note.getColor());
        v.put("notetype", note.getNoteType());
        v.put("startkey", note.getStartChapterKey());
        v.put("endkey", note.getEndChapterKey());
        v.put("formatversion", note.getFormatVersion());
        v.put("paracmtid", note.getParaCmtId());
        // Stored as 1 or 0; note() reads it back as true only for 1.
        v.put("private", note.isPrivate() ? 1 : 0);
        v.put("syncstate", note.getSyncState());
        v.put("chaptername", note.getChapterName());
        v.put("extra", note.getExtra());
        v.put("linecontent", note.getLineContent());
        v.put("startuuid", note.getStartUuid());
        v.put("startcid", note.getStartCid());
        v.put("enduuid", note.getEndUuid());
        v.put("endcid", note.getEndCid());
        v.put("paraoffset", note.getParagraphOffset());
        return v;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. pathhash is not
     * read back, because values() works it out again from bookpath on every write.
     */
    private ReaderNote note(Cursor c) {
        ReaderNote n = new ReaderNote();
        n.setId(c.getLong(c.getColumnIndex("id")));
        n.setBookId(c.getLong(c.getColumnIndex("bookid")));
        n.setBookPath(c.getString(c.getColumnIndex("bookpath")));
        n.setStartPos(c.getString(c.getColumnIndex("startpos")));
        n.setEndPos(c.getString(c.getColumnIndex("endpos")));
        n.setSelectedText(c.getString(c.getColumnIndex("selected")));
        n.setNoteContent(c.getString(c.getColumnIndex("comment")));
        n.setCreateTime(c.getLong(c.getColumnIndex("createtime")));
        n.setModifyTime(c.getLong(c.getColumnIndex("modifytime")));
        n.setStartChapter(c.getInt(c.getColumnIndex("startchapter")));
        n.setStartOffset(c.getLong(c.getColumnIndex("startoffset")));
        n.setEndChapter(c.getInt(c.getColumnIndex("endchapter")));
        n.setEndOffset(c.getLong(c.getColumnIndex("endoffset")));
        n.setColor(c.getInt(c.getColumnIndex("color")));
        n.setNoteType(c.getInt(c.getColumnIndex("notetype")));
        n.setStartChapterKey(c.getLong(c.getColumnIndex("startkey")));
        n.setEndChapterKey(c.getLong(c.getColumnIndex("endkey")));
        n.setFormatVersion(c.getInt(c.getColumnIndex("formatversion")));
        n.setParaCmtId(c.getString(c.getColumnIndex("paracmtid")));
        n.setPrivate(c.getInt(c.getColumnIndex("private")) == 1);
        n.setSyncState(c.getInt(c.getColumnIndex("syncstate")));
        n.setChapterName(c.getString(c.getColumnIndex("chaptername")));
        n.setExtra(c.getString(c.getColumnIndex("extra")));
        n.setLineContent(c.getString(c.getColumnIndex("linecontent")));
        n.setStartUuid(c.getLong(c.getColumnIndex("startuuid")));
        n.setStartCid(c.getInt(c.getColumnIndex("startcid")));
        n.setEndUuid(c.getLong(c.getColumnIndex("enduuid")));
        n.setEndCid(c.getInt(c.getColumnIndex("endcid")));
        n.setParagraphOffset(c.getInt(c.getColumnIndex("paraoffset")));
        return n;
    }

    /**
     * Returns notes in reading order (start chapter, then start offset). On an error it returns
     * the rows read before the failure, which may be none.
     */
    private synchronized List<ReaderNote> notes(String selection, String... args) {
        List<ReaderNote> list = new ArrayList<ReaderNote>();
        Cursor c = null;
        try {
            c = db().query(NOTES, null, selection, args, null, null, "startchapter, startoffset");
            while (c.moveToNext()) {
                list.add(note(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * A note that has a row (its id) is written over it.
     */
    public synchronized long insertNote(ReaderNote note) {
        try {
            ContentValues v = values(note);
            // With an id above 0, replace hits that row through its primary key and overwrites it;
            // otherwise autoincrement gives the note a new row.
            if (note.getId() > 0) {
                v.put("id", note.getId());
            }
            // The result is the row id written, or -1 when the write fails.
            return db().replace(NOTES, null, v);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public long addNote(long startPos, long endPos, String selectedText, String comment, long bookId, String bookPath,
                        long createTime, int startChapter, long startOffset, int endChapter, long endOffset, int color,
                        int noteType, long startChapterKey, long endChapterKey, int formatVersion, String paraCmtId,
                        long modifyTime, boolean isPrivate, int syncState, String chapterName, String extra) {
        ReaderNote note = new ReaderNote();
        // Positions are stored as decimal text, for example 1520 becomes "1520".
        note.setStartPos(String.valueOf(startPos));
        note.setEndPos(String.valueOf(endPos));
        note.setSelectedText(selectedText);
        note.setNoteContent(comment);
        note.setBookId(bookId);
        // Fields not set here, such as line content and the uuid and cid fields, keep the defaults
        // a new ReaderNote has.
        note.setBookPath(bookPath == null ? "" : bookPath);
        note.setCreateTime(createTime);
        note.setStartChapter(startChapter);
        note.setStartOffset(startOffset);
        note.setEndChapter(endChapter);
        note.setEndOffset(endOffset);
        note.setColor(color);
        note.setNoteType(noteType);
        note.setStartChapterKey(startChapterKey);
        note.setEndChapterKey(endChapterKey);
        note.setFormatVersion(formatVersion);
        note.setParaCmtId(paraCmtId);
        note.setModifyTime(modifyTime);
        note.setPrivate(isPrivate);
        note.setSyncState(syncState);
        note.setChapterName(chapterName);
        note.setExtra(extra);
        return insertNote(note);
    }

    /**
     * Overwrites every column that values() writes, on the row with the note's id; returns true
     * only if that row exists.
     */
    public synchronized boolean updateNote(ReaderNote note) {
        try {
            return db().update(NOTES, values(note), "id = ?", new String[]{s(note.getId())}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The note with this server id: its text, privacy, time and sync state.
     */
    public synchronized boolean updateNote(long bookId, String paraCmtId, String content, boolean isPrivate, long modifyTime, int syncState) {
        ContentValues v = new ContentValues();
        v.put("comment", content);
        v.put("private", isPrivate ? 1 : 0);
        v.put("modifytime", modifyTime);
        v.put("syncstate", syncState);
        // Row id 0 is passed; autoincrement ids start at 1, so when paraCmtId is null or empty no
        // row matches.
        return update(v, 0, paraCmtId);
    }

    /**
     * Changes only the text, privacy, format version and sync state; modifytime and the position
     * stay as they were.
     */
    public synchronized boolean updateNoteContent(long id, String paraCmtId, String comment, boolean isPrivate, int formatVersion, int syncState) {
        ContentValues v = new ContentValues();
        v.put("comment", comment);
        v.put("private", isPrivate ? 1 : 0);
        v.put("formatversion", formatVersion);
        v.put("syncstate", syncState);
        return update(v, id, paraCmtId);
    }

    /**
     * Passes no server id, so the row is always picked by its id; the note may also be moved to
     * another bookId.
     */
    public synchronized boolean updateNotePosition(long bookId, int startChapter, long startOffset, int endChapter, long endOffset,
                                                   String startPos, String endPos, long id) {
        ContentValues v = new ContentValues();
        v.put("bookid", bookId);
        v.put("startchapter", startChapter);
        v.put("startoffset", startOffset);
        v.put("endchapter", endChapter);
        v.put("endoffset", endOffset);
        v.put("startpos", startPos);
        v.put("endpos", endPos);
        return update(v, id, null);
    }

    /**
     * The note with this server id, or without one the note with this row id.
     */
    public synchronized boolean updateSyncState(long id, String paraCmtId, int syncState) {
        ContentValues v = new ContentValues();
        v.put("syncstate", syncState);
        return update(v, id, paraCmtId);
    }

    /**
     * A non-empty paraCmtId takes precedence over id. For example, ("abc", 7) changes every row
     * whose paracmtid is "abc", whatever its row id, and an empty string counts as no server id.
     * paracmtid is not unique in notes, so more than one row can change. The method returns true
     * if at least one row changed.
     */
    private boolean update(ContentValues v, long id, String paraCmtId) {
        try {
            if (paraCmtId != null && paraCmtId.length() > 0) {
                return db().update(NOTES, v, "paracmtid = ?", new String[]{paraCmtId}) > 0;
            }
            return db().update(NOTES, v, "id = ?", new String[]{s(id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The note with this server id, or without one the note with this row id.
     */
    public synchronized boolean deleteNote(long id, String paraCmtId) {
        // The rows are chosen the same way as in update(): paraCmtId first, then the row id.
        try {
            if (paraCmtId != null && paraCmtId.length() > 0) {
                return db().delete(NOTES, "paracmtid = ?", new String[]{paraCmtId}) > 0;
            }
            return db().delete(NOTES, "id = ?", new String[]{s(id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteNote(String paraCmtId) {
        // With row id -1, a null or empty paraCmtId matches no row.
        return deleteNote(-1, paraCmtId);
    }

    public synchronized void clearNotes(long bookId) {
        // Deletes only by bookid and catches nothing, so a database error reaches the caller.
        db().delete(NOTES, "bookid = ?", new String[]{s(bookId)});
    }

    public List<ReaderNote> queryNotesByBookId(long bookId) {
        return notes("bookid = ?", s(bookId));
    }

    /**
     * pathHash must be the non-negative value that values() stored, not the raw hashCode.
     */
    public List<ReaderNote> queryAllNotesByPathHash(int pathHash) {
        return notes("pathhash = ?", String.valueOf(pathHash));
    }

    public List<ReaderNote> queryNotesByPathHash(int pathHash, int noteType) {
        return notes("pathhash = ? and notetype = ?", String.valueOf(pathHash), String.valueOf(noteType));
    }

    /**
     * A local book's notes of a type, by the id it is keyed by.
     */
    public List<ReaderNote> queryLocalNotes(long id, int noteType) {
        // The same number is compared with both bookid and pathhash, so a note keyed either way is
        // found.
        return notes("(bookid = ? or pathhash = ?) and notetype = ?", s(id), s(id), String.valueOf(noteType));
    }

    public List<ReaderNote> queryOnlineNotes(long bookId, int noteType) {
        return notes("bookid = ? and notetype = ?", s(bookId), String.valueOf(noteType));
    }

    /**
     * The book's notes not yet in step with the server (sync state other than 1).
     */
    public List<ReaderNote> queryPendingNotes(long bookId) {
        // A sync state of 1 means the note is in step with the server; every other value is
        // treated as still pending.
        return notes("bookid = ? and syncstate != 1", s(bookId));
    }

    /**
     * How many of the book's notes are kept.
     */
    public synchronized int queryParaId(long bookId) {
        // Counts the book's notes; the result is 0 when there are none or the query fails.
        Cursor c = null;
        try {
            c = db().rawQuery("select count(*) from " + NOTES + " where bookid = ?", new String[]{s(bookId)});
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

    // ---- note details ----

    public synchronized void insertNoteInfo(NoteInfo info) {
        // The server id is the primary key of noteinfos, so without one nothing is stored.
        if (info == null || info.getParaCmtId() == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("paracmtid", info.getParaCmtId());
        v.put("bookid", info.getBookId());
        v.put("agree", info.getAgree());
        v.put("replycount", info.getReplyCount());
        v.put("createtime", info.getCreateTime());
        v.put("original", info.getOriginalContent());
        v.put("deloriginal", info.getDelOriginal());
        v.put("replyednick", info.getReplyedNick());
        v.put("replyreplayednick", info.getReplyReplayedNick());
        // replace overwrites any earlier details stored for the same server id.
        db().replace(INFOS, null, v);
    }

    /**
     * Rows come back in no set order; an error gives whatever was read before it.
     */
    private synchronized List<NoteInfo> infos(String selection, String... args) {
        List<NoteInfo> list = new ArrayList<NoteInfo>();
        Cursor c = null;
        try {
            c = db().query(INFOS, null, selection, args, null, null, null);
            while (c.moveToNext()) {
                NoteInfo info = new NoteInfo();
                info.setParaCmtId(c.getString(c.getColumnIndex("paracmtid")));
                info.setBookId(c.getLong(c.getColumnIndex("bookid")));
                info.setAgree(c.getInt(c.getColumnIndex("agree")));
                info.setReplyCount(c.getInt(c.getColumnIndex("replycount")));
                info.setCreateTime(c.getLong(c.getColumnIndex("createtime")));
                info.setOriginalContent(c.getString(c.getColumnIndex("original")));
                info.setDelOriginal(c.getInt(c.getColumnIndex("deloriginal")));
                info.setReplyedNick(c.getString(c.getColumnIndex("replyednick")));
                info.setReplyReplayedNick(c.getString(c.getColumnIndex("replyreplayednick")));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public List<NoteInfo> queryNoteInfos(long bookId) {
        return infos("bookid = ?", s(bookId));
    }

    public NoteInfo queryNoteInfo(String paraCmtId) {
        // paracmtid is unique in noteinfos, so there is at most one match.
        List<NoteInfo> list = infos("paracmtid = ?", paraCmtId);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void deleteNoteInfo(String paraCmtId) {
        if (paraCmtId != null) {
            db().delete(INFOS, "paracmtid = ?", new String[]{paraCmtId});
        }
    }

    public synchronized void clearNoteInfos(long bookId) {
        db().delete(INFOS, "bookid = ?", new String[]{s(bookId)});
    }

    // ---- a book's sync record ----

    /**
     * The book's record; null when none is kept.
     */
    public synchronized ReadProgress queryReadProgress(long bookId) {
        Cursor c = null;
        try {
            c = db().query(PROGRESS, null, "bookid = ?", new String[]{s(bookId)}, null, null, null);
            if (c.moveToFirst()) {
                // For a sync record, the first two values returned are the version and the expiry
                // that updateSyncInfo stored.
                return new ReadProgress(c.getInt(c.getColumnIndex("chapterid")), c.getLong(c.getColumnIndex("chapteroffset")),
                        c.getInt(c.getColumnIndex("progress")), c.getInt(c.getColumnIndex("state")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Keeps the version and expiry of the book's notes on the server; with synced the book's
     * notes are in step (its state 1).
     */
    public synchronized void updateSyncInfo(long bookId, int version, long expireTime, boolean synced) {
        // The old row is read first because replace writes a whole row, and without this the kept
        // read progress would go back to 0. For example, with stored progress 42,
        // updateSyncInfo(9, 3, t, true) writes (9, 3, t, 42, 1). The nested call takes the same
        // lock again, which Java allows.
        ReadProgress old = queryReadProgress(bookId);
        ContentValues v = new ContentValues();
        v.put("bookid", bookId);
        v.put("chapterid", version);
        v.put("chapteroffset", expireTime);
        v.put("progress", old != null ? old.getProgress() : 0);
        v.put("state", synced ? 1 : 0);
        // bookid is the primary key, so this overwrites the book's earlier record instead of
        // adding a second one.
        db().replace(PROGRESS, null, v);
    }
}
