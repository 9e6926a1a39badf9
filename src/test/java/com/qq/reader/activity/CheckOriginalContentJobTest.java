/*
 * Opens CheckOriginalContentActivity three times through ProgramHost for book 1004, each time with
 * a status, book id, chapter id and names passed as an extras string. It checks which block the
 * screen shows for each. Chapter files are deleted beforehand, so a shown text must come from a
 * download and a missing file shows that no request was made. host.back() closes each screen
 * before the next one opens.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

/**
 * An online chapter's original text: a chapter not on the device is downloaded by the screen
 * itself (OnlineChapterDownloadTask) and shown under its title; one that the book does not let be
 * seen shows the code's message instead, without a request; a priced chapter the reader has not
 * bought (the server's must-buy answer) shows the not-bought block.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckOriginalContentJobTest {

    @Test
    public void aChapterIsFetchedAndShownUnderItsTitle() throws Exception {
        // Makes sure the shared server is running, since the screen downloads the chapter from it.
        StandInServer.shared();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        // Deleting the saved chapter file forces the screen to fetch chapter 2.
        new File(OnlineTagDao.getChapterFilePath("1004", 2)).delete();
        Activity screen = host.openActivity("com.qq.reader.activity.CheckOriginalContentActivity",
                "original_content_status=i:1&original_content_book_id=l:1004&original_content_chapter_id=l:2"
                        + "&original_content_book_name=Salt Roads&original_content_chapter_name=Mirage");
        assertTrue(screen instanceof CheckOriginalContentActivity);
        // Blocks until the chapter's text is on screen, with 100 as the wait limit.
        host.waitFor("On the fourth day the road shone like water. Nobody ran to it; they had all been young once.", 100);
        assertEquals("Mirage", ((TextView) screen.findViewById(R.id.tv_original_content_normal_chapter_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_original_content_normal).getVisibility());
        assertEquals("Salt Roads", ((TextView) screen.findViewById(R.id.profile_header_title)).getText().toString());

        host.back();
        new File(OnlineTagDao.getChapterFilePath("1004", 3)).delete();
        Activity closed = host.openActivity("com.qq.reader.activity.CheckOriginalContentActivity",
                "original_content_status=i:-2&original_content_book_id=l:1004&original_content_chapter_id=l:3"
                        + "&original_content_book_name=Salt Roads&original_content_chapter_name=The Toll");
        assertEquals("由于版权限制，本书暂不提供预览", ((TextView) closed.findViewById(R.id.tv_original_content_special)).getText().toString());
        assertEquals(View.GONE, closed.findViewById(R.id.rl_original_content_normal).getVisibility());
        assertFalse(new File(OnlineTagDao.getChapterFilePath("1004", 3)).exists());

        host.back();
        Activity locked = host.openActivity("com.qq.reader.activity.CheckOriginalContentActivity",
                "original_content_status=i:1&original_content_book_id=l:1004&original_content_chapter_id=l:3"
                        + "&original_content_book_name=Salt Roads&original_content_chapter_name=The Toll");
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ll_original_content_nobuy_center).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.rl_original_content_normal).getVisibility());
    }
}
