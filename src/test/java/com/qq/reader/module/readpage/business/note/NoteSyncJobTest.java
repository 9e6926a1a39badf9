/*
 * A note is stored while no login has yet happened in this test, and the test checks it waits in
 * the pending query. A phone login then opens the online reading screen, and after background work
 * settles the note must carry state 1 and a non-empty server id. The local notes are then cleared
 * and reloaded through NoteManager's listener. The single note that comes back must carry the same
 * server id, which shows it came from the server.
 */
package com.qq.reader.module.readpage.business.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.NoteDao;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.model.ReaderNote;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import server.StandInServer;

/**
 * A note on a line of book 1003 written while no reader is signed in is kept by NoteDao as waiting
 * (sync state 2). Signed in, the reading screen of the book loads its notes (NoteManager), and the
 * sync queue sends the waiting one to the server: the row gets the server's id and state 1. Cleared
 * on this install, the note comes back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncJobTest {

    @Test
    public void aNoteKeptSignedOutReachesTheServerWhenTheBookOpens() throws Exception {
        StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        OnlineTag tag = new OnlineTag("1003", "/online/1003", 0L).setBookName("River Town").setCurChapterId(1);
        OnlineTagDao.getInstance().saveTag(tag);
        // Removes any file left at the tag's path, so the book starts without a local copy.
        new File(tag.getFilePath()).delete();
        BookTxt book = new BookTxt("River Town", "/online/1003", "", 4, "", 1003L);
        book.setReadType(IBook.READ_TYPE_ONLINE);
        ReaderNote note = new ReaderNote();
        note.setBookId(1003L);
        note.setBookPath("/online/1003");
        note.setStartCid(1);
        note.setEndCid(1);
        // The positions span 13 characters, the length of "Every morning".
        note.setStartPos("0");
        note.setEndPos("13");
        note.setSelectedText("Every morning");
        note.setNoteContent("Twice a day, like a tide.");
        note.setCreateTime(System.currentTimeMillis());
        NoteManager.getInstance().insertNote(note, book, null);
        List<ReaderNote> waiting = NoteDao.getInstance().queryPendingNotes(1003L);
        assertEquals(1, waiting.size());
        assertEquals(2, waiting.get(0).getSyncState());

        ProgramHost.loginByPhone();
        Intent intent = new Intent(app, ReaderPageActivity.class)
                .putExtra("filepath", "/online/1003").putExtra("com.qq.reader.fromonline", true);
        Robolectric.buildActivity(ReaderPageActivity.class, intent).setup();
        // Lets queued app work finish before the database is read; without it the sync may not
        // have happened yet.
        ProgramHost.letTheAppWork();
        List<ReaderNote> kept = NoteDao.getInstance().queryNotesByBookId(1003L);
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).getSyncState());
        assertEquals("Twice a day, like a tide.", kept.get(0).getNoteContent());
        // The server id is kept to match against the note fetched after the local copy is gone.
        String serverId = kept.get(0).getParaCmtId();
        assertFalse(TextUtils.isEmpty(serverId));

        // With the local rows cleared, any note the load returns must come from the server.
        NoteDao.getInstance().clearNotes(1003L);
        // The anonymous listener can only capture effectively final locals, so a one-element array
        // carries the loaded list out.
        final List<?>[] back = new List<?>[1];
        NoteManager.NoteLoadListener listener = new NoteManager.NoteLoadListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onLoaded(List<NoteItem> list) {
                back[0] = list;
            }
        };
        NoteManager.getInstance().loadComments(1003L, "/online/1003", listener);
        ProgramHost.letTheAppWork();
        // Null here means onLoaded never ran, for example when the load ended in onError.
        assertNotNull(back[0]);
        assertEquals(1, back[0].size());
        ReaderNote fetched = ((NoteItem) back[0].get(0)).note;
        assertEquals(serverId, fetched.getParaCmtId());
        // Signs out so the login does not carry into later tests.
        LoginManager.logoutWithMessage(null);
    }
}
