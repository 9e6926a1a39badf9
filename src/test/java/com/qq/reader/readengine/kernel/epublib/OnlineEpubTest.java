/*
 * Saves an online tag and a shelf mark for book 1001 with no local file, opens the bookshelf in
 * MainActivity, taps its first book, and starts ReaderPageActivity with the intent that tap
 * produced. The reader gets its book in the background. The test therefore runs the main looper
 * until the content view gains a page, then checks that the file now exists and draws the page to
 * read its first words.
 */
package com.qq.reader.readengine.kernel.epublib;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import format.epub.view.TextElementArea;
import server.StandInServer;

/**
 * An online EPUB on the bookshelf that is not on the device yet is fetched from the server
 * (EpubLoader), checked by its md5, and opens on the reading screen through OnlineEpubInput.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineEpubTest {

    @After
    public void tearDown() {
        // Both the mark and the tag for 1001 are removed and the MarkDbHandler singleton is reset,
        // so the next test starts without this book.
        MarkDbHandler.getInstance().deleteMark("/online/1001", true);
        OnlineTagDao.getInstance().removeTag(OnlineTagDao.getInstance().getOnlineTag("1001"));
        MarkDbHandler.reset();
    }

    @Test
    public void onlineEpubOnTheShelfIsFetchedCheckedAndOpened() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1001", "/online/1001", 0L).setBookName("The Lighthouse Keeper").setCurChapterId(1)
                .setTagStatus(4);
        OnlineTagDao.getInstance().saveTag(tag);
        // Deleting the file makes the reader download it; the file existing afterwards shows that
        // the fetch ran.
        new File(tag.getFilePath()).delete();
        MarkDbHandler.getInstance().addMark(new LocalMark("The Lighthouse Keeper", "/online/1001", 0, 4, true).setBookId(1001), true);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) home.findViewById(R.id.bookshelf_list);
        // The first row after any header views is the book's row.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, started).setup().get();
        ViewGroup content = (ViewGroup) reader.findViewById(android.R.id.content);
        // Waits up to 200 × 50 ms, running queued main-thread work each time, until the reader
        // adds its page view.
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(new File(tag.getFilePath()).isFile());

        ReaderTextPageView page = (ReaderTextPageView) content.getChildAt(0);
        // Drawing into a bitmap fills the page cache, whose text areas are then read in order.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        StringBuilder text = new StringBuilder();
        for (TextElementArea area : page.getPageCache().getCurrentAreas()) {
            text.append(area.getElement());
        }
        assertTrue(text.toString(), text.toString().startsWith("Arrival"));
    }
}
