/*
 * Sends locally changed notes to the server one at a time. Notes are added with enqueue. start
 * then takes the oldest, picks a create, update, delete or old-note update request from its sync
 * state, and submits it through the task scheduler. Each request's success or error callback calls
 * processNext again, so the next note is sent only after the previous reply. Every request needs
 * the user to be logged in, and results are written back through the note DAO. When the list runs
 * out, running turns false.
 */
package com.qq.reader.module.readpage.business.note;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.NoteDao;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.NoteCreateTask;
import com.qq.reader.common.readertask.protocol.NoteDeleteTask;
import com.qq.reader.common.readertask.protocol.NoteUpdateForOldNoteTask;
import com.qq.reader.common.readertask.protocol.NoteUpdateTask;
import com.qq.reader.readengine.model.ReaderNote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记同步队列
 */
public class NoteSyncQueue {
    /**
     * Notes still to be sent. processNext always removes index 0, so notes go out in the order
     * they were enqueued.
     */
    private List<ReaderNote> pending = new ArrayList<ReaderNote>();
    /**
     * True from start until processNext finds the list empty. It is volatile so that a read from
     * another thread sees the latest value; it may be cleared from inside a request callback.
     */
    private volatile boolean running;

    /**
     * Null notes are dropped. A note waits here until start or an ongoing run reaches it.
     */
    public void enqueue(ReaderNote syncNote) {
        if (syncNote != null) {
            pending.add(syncNote);
        }
    }

    /**
     * running is set before the first dispatch, so isRunning is already true while the first
     * request is in flight. With an empty list it turns straight back to false.
     */
    public void start() {
        running = true;
        processNext();
    }

    public boolean isRunning() {
        return running;
    }

    private void processNext() {
        if (pending.size() > 0) {
            // taken off before its request: the reply may come, and ask for the next, first
            final ReaderNote note = pending.remove(0);
            // Sync state 2 creates, 3 updates, 4 deletes and 6 runs the old-note update. Any other
            // state is skipped, and the next note is tried at once.
            switch (note.getSyncState()) {
                case 2:
                    createNote(note);
                    break;
                case 3:
                    updateNote(note);
                    break;
                case 4:
                    deleteNote(note);
                    break;
                case 6:
                    updateOldNote(note);
                    break;
                default:
                    processNext();
                    break;
            }
        } else {
            running = false;
        }
    }

    private void createNote(final ReaderNote note) {
        // The token value itself is not sent with the request; it only decides whether a request
        // is made. A logged-out user has the note skipped.
        String token = getUserToken();
        if (token != null) {
            NoteCreateTask task = new NoteCreateTask(note, new ReaderTaskCallback() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                    processNext();
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long dataLen) {
                    try {
                        JSONObject root = new JSONObject(str);
                        int code = root.optInt("code", -1);
                        // Only code 0 marks the note synced (state 1), stores the server's
                        // paraCmtId and inserts the note locally. Any other code, or a missing one
                        // read as -1, leaves the database untouched.
                        if (code == 0) {
                            String paraCmtId = root.optString("paraCmtId");
                            note.setSyncState(1);
                            note.setParaCmtId(paraCmtId);
                            NoteDao.getInstance().insertNote(note);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after success, after a rejected code and after a parse failure, so a
                    // bad reply still moves the queue on.
                    processNext();
                }
            });
            TaskScheduler.getInstance().submit(task);
        } else {
            processNext();
        }
    }

    /**
     * Returns the stored login key while logged in, and null otherwise.
     */
    private String getUserToken() {
        String token = null;
        if (LoginManager.isLoggedIn()) {
            token = AppConfig.AppConfigPrefs.getLoginKey(ReaderApplication.getApplicationImp());
        }
        return token;
    }

    private void deleteNote(final ReaderNote note) {
        String token = getUserToken();
        // Without a server id there is no remote comment to delete, so the note is skipped.
        if (token != null && !TextUtils.isEmpty(note.getParaCmtId())) {
            NoteDeleteTask task = new NoteDeleteTask(note.getParaCmtId(), new ReaderTaskCallback() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                    processNext();
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long dataLen) {
                    // Any reply counts as done, since the body is not inspected. The local row is
                    // removed both by book plus id and by id alone.
                    NoteDao.getInstance().deleteNote(note.getBookId(), note.getParaCmtId());
                    NoteDao.getInstance().deleteNote(note.getParaCmtId());
                    processNext();
                }
            });
            TaskScheduler.getInstance().submit(task);
        } else {
            processNext();
        }
    }

    private void updateNote(final ReaderNote note) {
        String token = getUserToken();
        if (token != null) {
            // Visibility goes out as 0 for a private note and 1 otherwise.
            NoteUpdateTask task = new NoteUpdateTask(note.getParaCmtId(), note.getNoteContent(), note.isPrivate() ? 0 : 1, note.getParagraphOffset(), new ReaderTaskCallback() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                    // A failed request flags the note and saves its content and current sync state
                    // back, so the local row keeps the unsent edit.
                    note.setSyncFailed(true);
                    NoteDao.getInstance().updateNote(note.getBookId(), note.getParaCmtId(), note.getNoteContent(), note.isPrivate(), note.getModifyTime(), note.getSyncState());
                    processNext();
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long dataLen) {
                    try {
                        JSONObject root = new JSONObject(str);
                        int code = root.optInt("code", -1);
                        if (code == 0) {
                            // Success rewrites only the sync state, to 1, and leaves the other
                            // stored columns as they are.
                            note.setSyncState(1);
                            NoteDao.getInstance().updateSyncState(note.getBookId(), note.getParaCmtId(), note.getSyncState());
                        } else {
                            note.setSyncFailed(true);
                            NoteDao.getInstance().updateNote(note.getBookId(), note.getParaCmtId(), note.getNoteContent(), note.isPrivate(), note.getModifyTime(), note.getSyncState());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    processNext();
                }
            });
            TaskScheduler.getInstance().submit(task);
        } else {
            processNext();
        }
    }

    private void updateOldNote(final ReaderNote note) {
        String token = getUserToken();
        if (token != null) {
            // Same flow as updateNote, except that the task builds its request from the whole
            // note.
            NoteUpdateForOldNoteTask task = new NoteUpdateForOldNoteTask(note, new ReaderTaskCallback() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                    note.setSyncFailed(true);
                    NoteDao.getInstance().updateNote(note.getBookId(), note.getParaCmtId(), note.getNoteContent(), note.isPrivate(), note.getModifyTime(), note.getSyncState());
                    processNext();
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long dataLen) {
                    try {
                        JSONObject root = new JSONObject(str);
                        int code = root.optInt("code", -1);
                        if (code == 0) {
                            note.setSyncState(1);
                            NoteDao.getInstance().updateSyncState(note.getBookId(), note.getParaCmtId(), note.getSyncState());
                        } else {
                            note.setSyncFailed(true);
                            NoteDao.getInstance().updateNote(note.getBookId(), note.getParaCmtId(), note.getNoteContent(), note.isPrivate(), note.getModifyTime(), note.getSyncState());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    processNext();
                }
            });
            TaskScheduler.getInstance().submit(task);
        } else {
            processNext();
        }
    }
}
