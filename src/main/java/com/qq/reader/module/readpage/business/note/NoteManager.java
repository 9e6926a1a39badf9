/*
 * Keeps reader notes in the local database in step with the server, one book at a time. Reads go
 * through getNotes or the NoteItem builders, which query NoteDao, pair each note with its NoteInfo
 * by paraCmtId and fill in book and chapter names through applyMarkInfo. A network refresh goes
 * through requestAndNotify, which groups listeners by book id in pendingRequests. mergeNotes then
 * rewrites the stored rows from the server list plus pending local changes and hands unsynced
 * notes to syncNotes and the shared NoteSyncQueue. Insert, update and delete write the local row
 * first, createNote being the exception, then send a protocol task whose callback records the
 * outcome in the note's sync state.
 */
package com.qq.reader.module.readpage.business.note;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.NoteDao;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.NoteCreateTask;
import com.qq.reader.common.readertask.protocol.NoteDeleteTask;
import com.qq.reader.common.readertask.protocol.NoteUpdateForOldNoteTask;
import com.qq.reader.common.readertask.protocol.NoteUpdateTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.progress.ReadProgress;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.epublib.EpubEngine;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.BookUmd;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.model.ReaderNote;

import format.epub.common.book.EPubBook;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.EpubUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created single instance; every public method works through NoteDao, the shared sync queue
 * and the request map below.
 */
public class NoteManager {

    /**
     * Set once by getInstance and never reset in this class.
     */
    private static NoteManager instance;

    /**
     * Upload queue fed by syncNotes; it is only started when it is not already running.
     */
    private NoteSyncQueue syncQueue;

    /**
     * Maps a book id to the listeners waiting on one in-flight network load. An entry exists only
     * from the first requestAndNotify call for that id until the loader's callback finishes. Weak
     * references let a listener be collected while the request runs; a collected listener is then
     * skipped.
     */
    private HashMap<Long, List<WeakReference<NoteLoadListener>>> pendingRequests = new HashMap();

    private NoteManager() {
        // Created once with the singleton, so all books share one queue.
        this.syncQueue = new NoteSyncQueue();
    }

    public static synchronized NoteManager getInstance() {
        // The inner check under the class lock repeats the null test; the method lock already
        // serialises callers.
        if (instance == null) {
            synchronized (NoteManager.class) {
                if (instance == null) {
                    instance = new NoteManager();
                }
            }
        }
        return instance;
    }

    /**
     * The source is chosen in order: type 1 reads local notes by id, otherwise a non-zero bookId
     * reads online notes, otherwise the path hash is used. For example, type 0 with bookId 0 falls
     * through to the path query. noteType is passed on as the DAO's second filter.
     */
    public List<ReaderNote> getNotes(String bookPath, long bookId, int type, int noteType) {
        List<ReaderNote> notes;
        if (type == 1) {
            notes = getLocalNotes(bookId, noteType);
        } else if (bookId != 0) {
            notes = getOnlineNotes(bookId, noteType);
        } else {
            notes = getNotesByPath(bookPath, noteType);
        }
        // Rows in sync state 4 are the ones deleteNote has marked for deletion. Hiding them here
        // keeps deleted notes out of the reader while the server delete is still pending.
        if (notes != null && notes.size() > 0) {
            Iterator<ReaderNote> it = notes.iterator();
            while (it.hasNext()) {
                if (it.next().getSyncState() == 4) {
                    it.remove();
                }
            }
        }
        // Runs even when the list is null or empty; applyMarkInfo returns early in that case.
        applyMarkInfo(notes, bookId, bookPath);
        return notes;
    }

    /**
     * With a positive book id, the stored items are returned at once and a background refresh
     * starts with type and noteType -1, so the listener later gets items built by
     * getNoteItemsByBook. Without a positive id, only the path-hash query runs and the listener is
     * never called.
     */
    public List<NoteItem> getNoteItems(String bookPath, long bookId, NoteLoadListener listener) {
        List<NoteItem> itemList;
        if (bookId > 0) {
            itemList = getNoteItemsByBook(bookId);
            loadNotesAsync(bookId, bookPath, -1, -1, listener);
        } else {
            itemList = getNoteItemsByPath(bookPath);
        }
        return itemList;
    }

    public List<NoteItem> getNoteItemsByPath(String bookPath) {
        // Path-based rows are keyed by the absolute hash of the path string, the same key that
        // getNotesByPath and fixNotes use.
        List<ReaderNote> notes = NoteDao.getInstance().queryAllNotesByPathHash(Math.abs(bookPath.hashCode()));
        List<NoteItem> itemList = new ArrayList<>();
        for (ReaderNote note : notes) {
            NoteItem item = new NoteItem();
            item.note = note;
            itemList.add(item);
        }
        // The items hold the same ReaderNote objects, so names filled in here show through the
        // returned items. Unlike getNotes, this method does not filter out rows in state 4.
        applyMarkInfo(notes, 0L, bookPath);
        return itemList;
    }

    public List<NoteItem> getNoteItemsByBook(long bookId) {
        NoteItem item;
        // Stays null rather than empty when the book has no stored notes, so callers must handle
        // null.
        List<NoteItem> itemList = null;
        List<ReaderNote> notes = NoteDao.getInstance().queryNotesByBookId(bookId);
        if (notes != null && notes.size() != 0) {
            applyMarkInfo(notes, bookId, null);
            itemList = new ArrayList<>();
            HashMap<String, NoteItem> map = new HashMap<>();
            for (ReaderNote note : notes) {
                item = new NoteItem();
                item.note = note;
                // A note without a server id cannot be paired with a NoteInfo; it is still
                // returned, with a null detail.
                if (!TextUtils.isEmpty(note.getParaCmtId())) {
                    map.put(note.getParaCmtId(), item);
                }
                itemList.add(item);
            }
            // A detail row whose paraCmtId matches no note is ignored. If two notes share an id,
            // only the later one in the list gets the detail.
            List<NoteInfo> list = NoteDao.getInstance().queryNoteInfos(bookId);
            for (NoteInfo info : list) {
                if (map.containsKey(info.getParaCmtId())) {
                    NoteItem noteItem = map.get(info.getParaCmtId());
                    noteItem.detail = info;
                }
            }
        }
        return itemList;
    }

    /**
     * Returns the stored items at once, possibly null, and later calls the listener once: either
     * after a network refresh or with this same list.
     */
    public List<NoteItem> loadNotes(String bookPath, long bookId, int type, int noteType, final NoteLoadListener listener) {
        final List<NoteItem> list = fetchNoteItems(bookPath, bookId, type, noteType);
        // A network refresh needs a login key and either a local book (type 1) or a non-zero net
        // id. Otherwise the cached list is posted to the listener through a short task, so the
        // callback still arrives asynchronously.
        if (getLoginToken() != null && (type == 1 || bookId != 0)) {
            loadNotesAsync(bookId, bookPath, type, noteType, listener);
        } else {
            TaskScheduler.getInstance().addTask(new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();
                    if (listener != null) {
                        listener.onLoaded(list);
                    }
                }
            });
        }
        return list;
    }

    /**
     * Passing true makes the loader use its cache; loadComments passes false instead.
     */
    private void loadNotesAsync(long bookId, String bookPath, int type, int noteType, NoteLoadListener listener) {
        requestAndNotify(bookId, bookPath, type, noteType, listener, true);
    }

    // Only the first listener for a book starts a request; later ones are notified with it.
    private void requestAndNotify(final long bookId, final String bookPath, final int type, final int noteType, NoteLoadListener listener, boolean isNeedParaId) {
        // The listener is added before the size check. A second caller for the same book therefore
        // joins finalList and is notified by the first caller's loader.
        try {
            List<WeakReference<NoteLoadListener>> list = this.pendingRequests.get(Long.valueOf(bookId));
            WeakReference<NoteLoadListener> reference = new WeakReference(listener);
            if (list == null) {
                list = new ArrayList();
                this.pendingRequests.put(Long.valueOf(bookId), list);
            }
            list.add(reference);
            if (list.size() > 1) {
                return;
            }
            // The current chapter and offset, both 0 when no progress is stored, and the stored
            // paragraph id are passed to the loader.
            ReadProgress progress = NoteDao.getInstance().queryReadProgress(bookId);
            int chapterId = 0;
            long paraOffset = 0;
            if (progress != null) {
                chapterId = progress.getChapterId();
                paraOffset = progress.getChapterOffset();
            }
            int paraId = NoteDao.getInstance().queryParaId(bookId);
            final List<WeakReference<NoteLoadListener>> finalList = list;
            ParaCommentLoader loader = new ParaCommentLoader(chapterId, paraOffset, bookId, paraId);
            loader.setUseCache(isNeedParaId);
            loader.load(new ParaCommentLoader.ParaCommentCallback() {
                @Override
                public void onLoaded(long loadedBookId, int paraId, long modifyTime, List<NoteItem> list) {
                    List<NoteItem> results;
                    try {
                        // A non-positive paraId or modifyTime is treated as no new server data:
                        // the stored rows are kept and only the pending local changes are queued.
                        // Otherwise the sync info is saved and mergeNotes replaces the stored
                        // notes with the server list.
                        if (paraId <= 0 || modifyTime <= 0) {
                            NoteManager.this.syncNotes(NoteDao.getInstance().queryPendingNotes(loadedBookId));
                        } else {
                            NoteDao.getInstance().updateSyncInfo(loadedBookId, paraId, modifyTime, true);
                            NoteManager.this.mergeNotes(list, bookId);
                        }
                        // type and noteType of -1, as passed by getNoteItems and loadComments,
                        // mean listing every note of the book. Non-negative values reuse the
                        // filtered fetchNoteItems path that loadNotes returned from.
                        if (!(type < 0 || noteType < 0)) {
                            results = NoteManager.this.fetchNoteItems(bookPath, bookId, type, noteType);
                        } else if (bookId > 0) {
                            results = NoteManager.this.getNoteItemsByBook(bookId);
                        } else {
                            results = NoteManager.this.getNoteItemsByPath(bookPath);
                        }
                        // Every listener that joined while the load ran gets the same result list.
                        for (WeakReference<NoteLoadListener> weakReference : finalList) {
                            NoteLoadListener l = (NoteLoadListener) weakReference.get();
                            if (l != null) {
                                l.onLoaded(results);
                            }
                        }
                    } finally {
                        // Clearing and removing the entry in finally lets the next call for this
                        // book start a fresh load, even if building the results or a listener
                        // threw.
                        finalList.clear();
                        NoteManager.this.pendingRequests.remove(Long.valueOf(bookId));
                    }

                }

                @Override
                public void onError() {
                    try {
                        // On failure no result is built; each live listener only gets onError.
                        for (WeakReference<NoteLoadListener> weakReference : finalList) {
                            NoteLoadListener l = (NoteLoadListener) weakReference.get();
                            if (l != null) {
                                l.onError();
                            }
                        }
                    } finally {
                        finalList.clear();
                        NoteManager.this.pendingRequests.remove(Long.valueOf(bookId));
                    }

                }
            });
        } catch (Exception e) {
            // If setup throws, the entry is dropped so later calls are not blocked; listeners
            // already added are not notified.
            e.printStackTrace();
            this.pendingRequests.remove(Long.valueOf(bookId));
        }

    }

    // Applies pending local changes to the server notes, rewrites the stored notes and queues the rest for upload.
    private synchronized void mergeNotes(List<NoteItem> list, long onlineNoteBookId) {
        // Each pending local note is matched against the server list and stops at the first server
        // note it matches.
        List<ReaderNote> localNotes = NoteDao.getInstance().queryPendingNotes(onlineNoteBookId);
        if (!(localNotes == null || localNotes.size() <= 0)) {
            Iterator<ReaderNote> iterator = localNotes.iterator();
            while (iterator.hasNext()) {
                ReaderNote next = iterator.next();
                // With a null server list the loop stops at the first note. Every pending local
                // note is then kept and re-inserted below.
                if (list == null) {
                    break;
                }
                for (NoteItem tmp : list) {
                    ReaderNote online = tmp.note;
                    // Matching rules by state: 5 matches on equal content and selected text and is
                    // dropped as already on the server. States 4, 3 and 6 match on paraCmtId and
                    // copy the local deletion, content or position onto the server note. Any other
                    // state with an equal paraCmtId is dropped, so the server copy wins. Example:
                    // a local state-3 note with id a and text x, against a server note a with text
                    // y, leaves the server note with text x and state 3.
                    if (next.getSyncState() == 5 && online.getNoteContent().equals(next.getNoteContent()) && online.getSelectedText().equals(next.getSelectedText())) {
                        iterator.remove();
                        break;
                    } else if (next.getSyncState() == 4 && next.getParaCmtId() != null && online.getParaCmtId().equals(next.getParaCmtId())) {
                        online.setSyncState(4);
                        iterator.remove();
                        break;
                    } else if (next.getSyncState() == 3 && next.getParaCmtId() != null && online.getParaCmtId().equals(next.getParaCmtId())) {
                        online.setSyncState(3);
                        online.setNoteContent(next.getNoteContent());
                        iterator.remove();
                        break;
                    } else if (next.getSyncState() == 6 && next.getParaCmtId() != null && online.getParaCmtId().equals(next.getParaCmtId())) {
                        online.setSyncState(6);
                        online.setStartChapter(next.getStartChapter());
                        online.setStartChapterKey(next.getStartChapterKey());
                        online.setEndChapterKey(next.getEndChapterKey());
                        online.setEndChapter(next.getEndChapter());
                        online.setStartOffset(next.getStartOffset());
                        online.setEndOffset(next.getEndOffset());
                        online.setFormatVersion(next.getFormatVersion());
                        online.setNoteContent(next.getNoteContent());
                        iterator.remove();
                        break;
                    } else if (next.getParaCmtId() != null && next.getParaCmtId().equals(online.getParaCmtId())) {
                        iterator.remove();
                        break;
                    }
                }
                // A local note in state 1 is not re-inserted from the local side; if a server copy
                // exists, that copy is written below instead.
                if (next.getSyncState() == 1) {
                    iterator.remove();
                }
            }
        }
        // Stored notes and details for the book are cleared before the server list and the
        // surviving local notes are written back.
        NoteDao.getInstance().clearNotes(onlineNoteBookId);
        NoteDao.getInstance().clearNoteInfos(onlineNoteBookId);
        List<ReaderNote> syncList = new ArrayList<>();
        if (list != null) {
            for (NoteItem item : list) {
                // Server notes not in state 1, including those changed by the matching above, are
                // collected for upload. Every server note is stored and takes its new row id.
                if (item.note.getSyncState() != 1) {
                    syncList.add(item.note);
                }
                long id = NoteDao.getInstance().insertNote(item.note);
                item.note.setId(id);
                NoteDao.getInstance().insertNoteInfo(item.detail);
            }
        }
        if (localNotes != null && localNotes.size() > 0) {
            for (ReaderNote note : localNotes) {
                // Local notes that survived the matching are re-inserted; state 5 becomes 2, so
                // they are uploaded as new notes.
                if (note.getSyncState() == 5) {
                    note.setSyncState(2);
                }
                note.setId(NoteDao.getInstance().insertNote(note));
            }
        }
        // Local notes go last, so server-side changes are offered to the queue first.
        syncList.addAll(localNotes);
        syncNotes(syncList);
    }

    /**
     * States 2, 3, 4 and 6 are enqueued as they are, 5 is first turned into 2, and any other
     * state, including 1, is ignored. A note is enqueued only while the queue is idle. If the
     * queue is already running, the note is skipped in this pass and keeps its pending state.
     */
    private void syncNotes(List<ReaderNote> list) {
        if (list != null && list.size() > 0) {
            for (ReaderNote note : list) {
                switch (note.getSyncState()) {
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        if (!this.syncQueue.isRunning()) {
                            this.syncQueue.enqueue(note);
                            break;
                        }
                        break;
                    case 5:
                        note.setSyncState(2);
                        if (!this.syncQueue.isRunning()) {
                            this.syncQueue.enqueue(note);
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // The queue is started once, after all notes have been offered; a null or empty list
            // does nothing.
            if (!this.syncQueue.isRunning()) {
                this.syncQueue.start();
            }
        }
    }

    /**
     * Returns the stored login key only while logged in, otherwise null. Every network path here
     * tests this for null to decide whether to call the server.
     */
    private String getLoginToken() {
        String loginnick = null;
        if (LoginManager.isLoggedIn()) {
            loginnick = AppConfig.AppConfigPrefs.getLoginKey(ReaderApplication.getApplicationImp());
        }
        return loginnick;
    }

    /**
     * Builds items the same way as getNoteItemsByBook, but over getNotes, so the type and noteType
     * filter and the state-4 filtering apply. Returns null when nothing is found.
     */
    private List<NoteItem> fetchNoteItems(String bookPath, long bookId, int type, int noteType) {
        NoteItem item;
        List<NoteItem> itemList = null;
        List<ReaderNote> notes = getNotes(bookPath, bookId, type, noteType);
        if (notes != null && notes.size() != 0) {
            itemList = new ArrayList<>();
            HashMap<String, NoteItem> map = new HashMap<>();
            for (ReaderNote note : notes) {
                item = new NoteItem();
                item.note = note;
                if (!TextUtils.isEmpty(note.getParaCmtId())) {
                    map.put(note.getParaCmtId(), item);
                }
                itemList.add(item);
            }
            List<NoteInfo> list = NoteDao.getInstance().queryNoteInfos(bookId);
            for (NoteInfo info : list) {
                if (map.containsKey(info.getParaCmtId())) {
                    NoteItem noteItem = map.get(info.getParaCmtId());
                    noteItem.detail = info;
                }
            }
        }
        return itemList;
    }

    /**
     * Fills in missing start and end positions for notes of the given type and converts old EPUB
     * offsets, writing each change to the database. Returns how many notes got positions; a note
     * that throws is logged and skipped.
     */
    public synchronized int fixNotes(BaseReadEngine readEngine, IBook book, Mark[] chapters, int noteType) {
        int successCount;
        successCount = 0;
        if (book != null) {
            // This absolute path hash becomes the book id when a local book has no net id.
            int id = Math.abs(book.getBookPath().hashCode());
            List<ReaderNote> notes = getNotes(book.getBookPath(), book.getBookNetId(), book.getReadType(), noteType);
            for (ReaderNote note : notes) {
                try {
                    if (note.getNoteType() == noteType) {
                        // EPUB notes with format version -1 are re-based below and set to -100, so
                        // each is converted only once.
                        if (note.getFormatVersion() == -1 && book instanceof EPubBook) {
                            EpubEngine engine = (EpubEngine) readEngine.getBook();
                            if (chapters != null && chapters.length > 0) {
                                // Walk the pages of the chapter until the start offset falls inside one
                                int chapterId = EpubUtils.getChapterIndex(chapters[note.getStartChapter() - 1].getStartPoint());
                                long noteStartIndex = note.getStartOffset();
                                EpubTextModel page = engine.getPageAt(chapterId);
                                while (page != null) {
                                    // The text length up to the last paragraph is taken as the
                                    // page's length.
                                    long pageOffset = page.getTextLength(page.getParagraphCount() - 1);
                                    if (noteStartIndex - pageOffset < 0) {
                                        break;
                                    }
                                    chapterId++;
                                    noteStartIndex -= pageOffset;
                                    page = engine.getPageAt(chapterId);
                                }
                                // The note keeps its length but is placed on one page, so its
                                // start and end chapter are the same after conversion.
                                long noteLength = note.getEndOffset() - note.getStartOffset();
                                note.setStartChapter(chapterId);
                                note.setStartOffset(noteStartIndex);
                                note.setEndChapter(chapterId);
                                long newEndIndex = noteStartIndex + noteLength;
                                note.setEndOffset(newEndIndex);
                                // Empty positions make the position fill below run for this note.
                                note.setStartPos("");
                                note.setEndPos("");
                                note.setStartChapterKey(chapterId);
                                note.setEndChapterKey(chapterId);
                                // A note with no server id becomes state 2; one with an id becomes
                                // 6, so updateNote or the sync queue sends its new location.
                                if (TextUtils.isEmpty(note.getParaCmtId())) {
                                    note.setSyncState(2);
                                } else {
                                    note.setSyncState(6);
                                }
                                note.setFormatVersion(-100);
                                NoteDao.getInstance().updateNote(note);
                            }
                        }
                        // Only notes whose start and end positions are both empty or "0" are
                        // filled; all others are left untouched and not counted.
                        if ((note.getStartPos().equals("0") || note.getStartPos().length() <= 0) && (note.getEndPos().equals("0") || note.getEndPos().length() <= 0)) {
                            // For read types other than 0 and 3, the in-chapter offsets are stored
                            // directly as positions. Types 0 and 3 convert through toPosition
                            // against the chapter marks.
                            if (book.getReadType() != 0 && book.getReadType() != 3) {
                                note.setStartPos(note.getStartOffset() + "");
                                note.setEndPos(note.getEndOffset() + "");
                                note.setBookId(book.getBookNetId());
                                NoteDao.getInstance().updateNotePosition(book.getBookNetId(), note.getStartChapter(), note.getStartOffset(), note.getEndChapter(), note.getEndOffset(), note.getStartOffset() + "", note.getEndOffset() + "", note.getId());
                            } else {
                                // Offsets are narrowed to int for toPosition.
                                long startPos = toPosition(readEngine, book, note.getStartChapter(), (int) note.getStartOffset(), chapters);
                                long endPos = toPosition(readEngine, book, note.getEndChapter(), (int) note.getEndOffset(), chapters);
                                long bookNetId;
                                // Falls back to the path-hash id when the book has no net id.
                                if (book.getBookNetId() != 0) {
                                    bookNetId = book.getBookNetId();
                                } else {
                                    bookNetId = id;
                                }
                                note.setStartPos(startPos + "");
                                note.setEndPos(endPos + "");
                                note.setBookId(bookNetId);
                                NoteDao.getInstance().updateNotePosition(bookNetId, note.getStartChapter(), note.getStartOffset(), note.getEndChapter(), note.getEndOffset(), startPos + "", endPos + "", note.getId());
                            }
                            successCount++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return successCount;
    }

    /**
     * Maps a 1-based chapter and an in-chapter index to a book-wide position. Returns 0 when there
     * are no chapter marks or the book type is not handled. For TXT and UMD the chapter's start
     * point is added: chapter 3 with start point 5000 and index 120 gives 5120. A chapter past the
     * end of the array uses a start of 0.
     */
    private long toPosition(BaseReadEngine readEngine, IBook book, int chapter, int indexInChapter, Mark[] chapters) {
        long position = 0;
        int index = chapter - 1;
        if (!(chapters == null || chapters.length <= 0)) {
            long facort = 0;
            if (index <= chapters.length - 1) {
                facort = chapters[index].getStartPoint();
            }
            if ((book instanceof BookTxt) || (book instanceof BookUmd)) {
                position = indexInChapter + facort;
            } else if (book instanceof EPubBook) {
                // EPUB indexes are divided by 3 before the engine is asked for the character
                // offset; the chapter start point is not used here.
                indexInChapter /= 3;
                position = ((EpubEngine) readEngine.getBook()).getCharOffset(chapter, indexInChapter);
            }
        }
        return position;
    }

    /**
     * position is passed as the DAO's note-type filter; every returned note is flagged local.
     */
    private List<ReaderNote> getLocalNotes(long id, int position) {
        List<ReaderNote> list = NoteDao.getInstance().queryLocalNotes(id, position);
        for (ReaderNote note : list) {
            note.setLocal(true);
        }
        return list;
    }

    private List<ReaderNote> getOnlineNotes(long id, int position) {
        return NoteDao.getInstance().queryOnlineNotes(id, position);
    }

    private List<ReaderNote> getNotesByPath(String path, int position) {
        return NoteDao.getInstance().queryNotesByPathHash(Math.abs(path.hashCode()), position);
    }

    /**
     * Starts a network load for the book without the loader cache. Nothing happens, and the
     * listener is never called, when not logged in or when the id is negative.
     */
    public void loadComments(long bookId, String bookPath, NoteLoadListener listener) {
        if (getLoginToken() != null && bookId >= 0) {
            requestAndNotify(bookId, bookPath, -1, -1, listener, false);
        }
    }

    /**
     * Also marks the passed object as deleted, so a caller still holding it sees state 4.
     */
    public void removeNote(ReaderNote note) {
        note.setSyncState(4);
        deleteNote(note.getId(), note.getParaCmtId());
    }

    public void deleteNote(final long id, final String netId) {
        // The row is marked state 4 first, so getNotes hides it at once, whatever the server does.
        NoteDao.getInstance().updateSyncState(id, netId, 4);
        // Without a login or a server id nothing is sent, and the note and its detail are deleted
        // locally at once.
        if (getLoginToken() == null || TextUtils.isEmpty(netId)) {
            NoteDao.getInstance().deleteNote(id, netId);
            NoteDao.getInstance().deleteNoteInfo(netId);
            return;
        }
        TaskScheduler.getInstance().addTask(new NoteDeleteTask(netId, new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String content, long recievedCount) {
                // Any received response deletes the local rows; the content is not checked.
                NoteDao.getInstance().deleteNote(id, netId);
                NoteDao.getInstance().deleteNoteInfo(netId);
            }
        }));
    }

    /**
     * Saves the note locally in state 2 first, then tries the server. Returns the new row id even
     * if the upload is skipped or fails. startPos and endPos must hold numeric strings, or parsing
     * throws before anything is stored.
     */
    public long insertNote(ReaderNote note, IBook book, NoteCallback listener) {
        note.setSyncState(2);
        long id = NoteDao.getInstance().addNote(Long.valueOf(note.getStartPos()).longValue(), Long.valueOf(note.getEndPos()).longValue(), note.getSelectedText(), note.getNoteContent(), note.getBookId(), note.getBookPath(), note.getCreateTime(), note.getStartChapter(), note.getStartOffset(), note.getEndChapter(), note.getEndOffset(), note.getColor(), note.getNoteType(), note.getStartChapterKey(), note.getEndChapterKey(), note.getFormatVersion(), note.getParaCmtId(), note.getModifyTime(), note.isPrivate(), note.getSyncState(), note.getChapterName(), note.getExtra());
        note.setId(id);
        createRemote(note, book, listener);
        return id;
    }

    private void createRemote(final ReaderNote tmp, IBook book, final NoteCallback callback) {
        // The upload runs only when logged in, with a book that is local (read type 1) or has a
        // positive net id. Otherwise the note stays in state 2 and the callback is never called.
        if (getLoginToken() != null && book != null && (book.getReadType() == 1 || book.getBookNetId() > 0)) {
            TaskScheduler.getInstance().addTask(new NoteCreateTask(tmp, new ReaderTaskCallback() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String content, long copySize) {
                    try {
                        JSONObject result = new JSONObject(content);
                        int code = result.optInt("code", -1);
                        String msg = result.optString("msg");
                        String string;
                        // Code 0 stores the returned server id and state 1. Code 1 also stores the
                        // id and state 1, but flags the note as failed and reports a failure. Any
                        // other code leaves the state unchanged and sets the failed flag.
                        if (code == 0) {
                            string = result.optString("paraCmtId");
                            tmp.setSyncState(1);
                            tmp.setParaCmtId(string);
                            NoteDao.getInstance().updateNote(tmp);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (code == 1) {
                            tmp.setSyncFailed(true);
                            string = result.optString("paraCmtId");
                            tmp.setSyncState(1);
                            tmp.setParaCmtId(string);
                            NoteDao.getInstance().updateNote(tmp);
                            if (callback != null) {
                                callback.onFailure(code, msg);
                            }
                        } else {
                            tmp.setSyncFailed(true);
                            NoteDao.getInstance().updateNote(tmp);
                            if (callback != null) {
                                callback.onFailure(code, msg);
                            }
                        }
                    } catch (JSONException e) {
                        // An unparsable response is handled like the other failures, with code -1
                        // and no message.
                        e.printStackTrace();
                        tmp.setSyncFailed(true);
                        NoteDao.getInstance().updateNote(tmp);
                        if (callback != null) {
                            callback.onFailure(-1, null);
                        }
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                    // A network error reports code 0 with a fixed message, unlike the -1 used for
                    // parse errors.
                    tmp.setSyncFailed(true);
                    NoteDao.getInstance().updateNote(tmp);
                    if (callback != null) {
                        callback.onFailure(0, "网络异常,请稍后重试");
                    }
                }
            }));
        }
    }

    /**
     * Unlike insertNote, nothing is written locally until the server accepts the note; on any
     * failure no row exists and the callback reports it. The upload conditions are the same as in
     * createRemote.
     */
    public void createNote(final ReaderNote tmp, IBook book, final NoteCallback callback) {
        if (getLoginToken() != null && book != null && (book.getReadType() == 1 || book.getBookNetId() > 0)) {
            NoteCreateTask task = new NoteCreateTask(tmp, new ReaderTaskCallback() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String content, long copySize) {
                    try {
                        JSONObject result = new JSONObject(content);
                        int code = result.optInt("code", -1);
                        String msg = result.optString("msg");
                        if (code == 0) {
                            String noteId = result.optString("paraCmtId");
                            tmp.setSyncState(1);
                            tmp.setParaCmtId(noteId);
                            // The row is inserted with the server id and state 1 already set;
                            // startPos and endPos must parse as longs.
                            long id = NoteDao.getInstance().addNote(Long.valueOf(tmp.getStartPos()).longValue(), Long.valueOf(tmp.getEndPos()).longValue(), tmp.getSelectedText(), tmp.getNoteContent(), tmp.getBookId(), tmp.getBookPath(), tmp.getCreateTime(), tmp.getStartChapter(), tmp.getStartOffset(), tmp.getEndChapter(), tmp.getEndOffset(), tmp.getColor(), tmp.getNoteType(), tmp.getStartChapterKey(), tmp.getEndChapterKey(), tmp.getFormatVersion(), tmp.getParaCmtId(), tmp.getModifyTime(), tmp.isPrivate(), tmp.getSyncState(), tmp.getChapterName(), tmp.getExtra());
                            tmp.setId(id);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onFailure(code, msg);
                        }
                    } catch (JSONException e) {
                        Logger.e("NoteManager", e.getMessage());
                        if (callback != null) {
                            callback.onFailure(-1, null);
                        }
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                    Logger.e("NoteManager", ex.getMessage());
                    if (callback != null) {
                        callback.onFailure(-1, null);
                    }
                }
            });
            // Failed type 0 is set on this task only; createRemote does not set it.
            task.setFailedType(0);
            TaskScheduler.getInstance().addTask(task);
        }
    }

    public void updateNote(final ReaderNote tmp, IBook book, final NoteCallback callback) {
        // State 2 means the note is not yet created on the server, so an edit re-sends the whole
        // note as a create.
        if (tmp.getSyncState() == 2) {
            NoteDao.getInstance().updateNote(tmp);
            createRemote(tmp, book, callback);
        } else if (tmp.getSyncState() == 6) {
            NoteDao.getInstance().updateNote(tmp);
            if (getLoginToken() != null) {
                TaskScheduler.getInstance().addTask(new NoteUpdateForOldNoteTask(tmp, new ReaderTaskCallback() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                        tmp.setSyncFailed(true);
                        NoteDao.getInstance().updateNoteContent(tmp.getId(), tmp.getParaCmtId(), tmp.getNoteContent(), tmp.isPrivate(), tmp.getFormatVersion(), tmp.getSyncState());
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String content, long copySize) {
                        try {
                            // Success stores state 1; any other code keeps state 6 with the failed
                            // flag. A parse error is only logged.
                            if (new JSONObject(content).optInt("code", -1) == 0) {
                                tmp.setSyncState(1);
                                NoteDao.getInstance().updateSyncState(tmp.getId(), tmp.getParaCmtId(), tmp.getSyncState());
                                return;
                            }
                            tmp.setSyncFailed(true);
                            NoteDao.getInstance().updateNoteContent(tmp.getId(), tmp.getParaCmtId(), tmp.getNoteContent(), tmp.isPrivate(), tmp.getFormatVersion(), tmp.getSyncState());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }));
            }
        } else {
            // Every other state becomes 3. The content, privacy, format version and state are
            // saved before the server call, so the change survives a failed request.
            tmp.setSyncState(3);
            NoteDao.getInstance().updateNoteContent(tmp.getId(), tmp.getParaCmtId(), tmp.getNoteContent(), tmp.isPrivate(), tmp.getFormatVersion(), tmp.getSyncState());
            // Without a server id no request is sent and the callback is not called; the note
            // waits in state 3 for syncNotes.
            if (!TextUtils.isEmpty(tmp.getParaCmtId())) {
                // Privacy is sent as 0 for a private note and 1 for a public one.
                TaskScheduler.getInstance().addTask(new NoteUpdateTask(tmp.getParaCmtId(), tmp.getNoteContent(), tmp.isPrivate() ? 0 : 1, tmp.getFormatVersion(), new ReaderTaskCallback() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String content, long copySize) {
                        try {
                            JSONObject result = new JSONObject(content);
                            int code = result.optInt("code", -1);
                            String msg = result.optString("msg");
                            if (code == 0) {
                                tmp.setSyncState(1);
                                NoteDao.getInstance().updateSyncState(tmp.getId(), tmp.getParaCmtId(), tmp.getSyncState());
                                if (callback != null) {
                                    callback.onSuccess();
                                    return;
                                }
                                return;
                            }
                            // Any non-zero code keeps state 3 with the failed flag, so the change
                            // can be sent again.
                            tmp.setSyncFailed(true);
                            NoteDao.getInstance().updateNoteContent(tmp.getId(), tmp.getParaCmtId(), tmp.getNoteContent(), tmp.isPrivate(), tmp.getFormatVersion(), tmp.getSyncState());
                            if (callback != null) {
                                callback.onFailure(code, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tmp.setSyncFailed(true);
                            NoteDao.getInstance().updateNoteContent(tmp.getId(), tmp.getParaCmtId(), tmp.getNoteContent(), tmp.isPrivate(), tmp.getFormatVersion(), tmp.getSyncState());
                            if (callback != null) {
                                callback.onFailure(-1, null);
                            }
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                        tmp.setSyncFailed(true);
                        NoteDao.getInstance().updateNoteContent(tmp.getId(), tmp.getParaCmtId(), tmp.getNoteContent(), tmp.isPrivate(), tmp.getFormatVersion(), tmp.getSyncState());
                        if (callback != null) {
                            callback.onFailure(0, "网络异常,请稍后重试");
                        }
                    }
                }));
            }
        }
    }

    /**
     * Returns null for a null or empty id without touching the database.
     */
    public NoteInfo getNoteInfo(String noteId) {
        if (TextUtils.isEmpty(noteId)) {
            return null;
        }
        return NoteDao.getInstance().queryNoteInfo(noteId);
    }

    // Fills in book name and chapter titles from the bookmark data of the book.
    private void applyMarkInfo(List<ReaderNote> list, long onlineNoteBookId, String bookPath) {
        // Does nothing for an empty list, when neither a positive id nor a path is given, or when
        // no bookmark record is found. A positive id takes priority over the path when both are
        // given.
        if (list != null && list.size() != 0 && (onlineNoteBookId > 0 || !TextUtils.isEmpty(bookPath))) {
            Mark mark;
            if (onlineNoteBookId > 0) {
                mark = MarkDbHandler.getInstance().getMarkByBookId("" + onlineNoteBookId);
            } else {
                mark = MarkDbHandler.getInstance().getMarkByPath(bookPath, false);
            }
            if (mark != null) {
                for (ReaderNote note2 : list) {
                    // A missing chapter name gets a default label built from the start chapter
                    // number; the branches below may overwrite it.
                    if (TextUtils.isEmpty(note2.getChapterName())) {
                        note2.setChapterName("第" + note2.getStartChapter() + "章");
                    }
                    note2.setBookName(mark.getBookShortName());
                }
                // EPUB files with chapter marks are matched by position. Bookmarks of type 4 are
                // matched by chapter key. All others are matched by 1-based chapter index into the
                // bookmark's chapter marks.
                if (BookFileUtils.getFormatType(bookPath) == 1 && MarkDbHandler.getInstance().hasChapterMarks(bookPath, false)) {
                    Mark[] epubChapters = MarkDbHandler.getInstance().getChapterMarks(bookPath);
                    if (!(epubChapters == null || epubChapters.length == 0)) {
                        boolean isTxtEpub = BookFileUtils.isTxtEpub(bookPath);
                        for (ReaderNote note : list) {
                            // Chapters are scanned from last to first, and the first one whose
                            // start is at or before the note wins. Example: with chapter starts 0,
                            // 4000 and 9000 and a note offset of 5000, the scan skips 9000 and
                            // picks the chapter at 4000.
                            for (int i = epubChapters.length - 1; i >= 0; i--) {
                                Mark epubMark = epubChapters[i];
                                boolean isEpubChapter = true;
                                // In TXT-derived EPUBs, only chapters whose percent string parses
                                // to a positive number count; an unparsable string reads as 0 and
                                // is skipped.
                                if (isTxtEpub) {
                                    int v = 0;
                                    try {
                                        v = Integer.valueOf(epubMark.getPercentStr()).intValue();
                                    } catch (NumberFormatException e) {
                                    }
                                    if (v <= 0) {
                                        isEpubChapter = false;
                                    }
                                }
                                if (isEpubChapter) {
                                    // A zero offset falls back to comparing the note's start
                                    // chapter with the chapter index derived from the mark.
                                    if (note.getPosition().getOffset() != 0) {
                                        if (note.getPosition().getOffset() >= epubMark.getStartPoint()) {
                                            note.setChapterName(epubMark.getDescriptionStr());
                                            break;
                                        }
                                    } else if (note.getStartChapter() >= EpubUtils.getChapterIndex(epubMark.getStartPoint())) {
                                        note.setChapterName(epubMark.getDescriptionStr());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (mark.getType() == 4) {
                    LongSparseArray<Integer> chapterMap;
                    // Chapter info comes from the stored online tag for the net id.
                    OnlineTag tag = OnlineTagDao.getInstance().getOnlineTag(String.valueOf(onlineNoteBookId));
                    OnlineBookInfo info = new OnlineBookInfo(tag);
                    info.loadChapterInfo();
                    if (info.getBookInfo() == null || info.getBookInfo().getUuidChapterIdMap() == null) {
                        chapterMap = null;
                    } else {
                        chapterMap = info.getBookInfo().getUuidChapterIdMap();
                    }
                    for (ReaderNote note3 : list) {
                        // Start and end chapters are reset to -1 first, so a note whose chapter
                        // key is unknown keeps -1 instead of a stale index.
                        note3.setStartChapter(-1);
                        note3.setEndChapter(-1);
                        // The chapter key maps to an index in the loaded book, and that chapter
                        // supplies the id and the title; start and end are both set to this one
                        // chapter.
                        if (chapterMap != null && chapterMap.get(note3.getStartChapterKey()) != null) {
                            int chapterIndex = ((Integer) chapterMap.get(note3.getStartChapterKey())).intValue();
                            OnlineChapter onlineChapter = info.getBookInfo().getChapter(chapterIndex);
                            if (onlineChapter != null) {
                                note3.setStartChapter(onlineChapter.getChapterId());
                                note3.setEndChapter(onlineChapter.getChapterId());
                                note3.setChapterName(onlineChapter.getChapterName());
                            }
                        }
                    }
                } else {
                    Mark[] marks = MarkDbHandler.getInstance().getChapterMarks(mark.getId());
                    if (!(marks == null || marks.length == 0)) {
                        for (ReaderNote note4 : list) {
                            // The start chapter is 1-based; an out-of-range value leaves the name
                            // unchanged.
                            if (note4.getStartChapter() - 1 >= 0 && note4.getStartChapter() - 1 < marks.length) {
                                note4.setChapterName(marks[note4.getStartChapter() - 1].getDescriptionStr());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Result of a single create or update request. onFailure gets the server code and message, or
     * -1 or 0 for local parse or network errors.
     */
    public interface NoteCallback {
        void onFailure(int code, String msg);

        void onSuccess();
    }

    /**
     * Receives the outcome of a list load; onLoaded may get null when a book has no notes.
     */
    public interface NoteLoadListener {
        void onError();

        void onLoaded(List<NoteItem> list);
    }
}
