package com.qq.reader.module.comic;

import android.view.View;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.activity.BookShelfFragment;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.module.comic.mark.ComicBookMark;
import com.qq.reader.start.ProgramHost;
import com.torratro.activity.reader.TorraTroReadingVerticalActivity;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.widget.reader.ScrollPageContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The comic reader, from the program's start: a comic of the bookshelf opens on it, its section's
 * pictures come from the stand-in, the next section follows, and where the user stopped is kept; a
 * section to be bought asks to be bought; after the last section the read-end screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicReaderJobTest {

    private StandInServer server;
    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    @After
    public void tearDown() {
        MarkDbHandler.getInstance().deleteMark("3002");
    }

    private View waitFor(String idOrText) throws Exception {
        for (int i = 0; i < 200; i++) {
            host.settle();
            View view = host.find(idOrText);
            if (view != null) {
                return view;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits until the reader shows the pictures of a section, those on screen come. */
    private ScrollPageContainer waitForPictures() throws Exception {
        for (int i = 0; i < 200; i++) {
            host.settle();
            if (host.current() instanceof TorraTroReadingVerticalActivity) {
                ScrollPageContainer list = (ScrollPageContainer) host.current().findViewById(R.id.comic_reader_list);
                if (list.getAdapter().getCount() > list.getFooterViewsCount() && list.isAllPagesLoaded()) {
                    return list;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void openFromShelf() throws Exception {
        while (!(host.current() instanceof MainActivity)) {
            host.back();
        }
        ((BookShelfFragment) ((MainActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("bookstand_tab")).refreshBookShelf();
        host.settle();
        ListView shelf = (ListView) host.current().findViewById(R.id.bookshelf_list);
        int row = shelf.getHeaderViewsCount();
        shelf.performItemClick(shelf.getAdapter().getView(row, null, shelf), row, row);
        host.settle();
    }

    @Test
    public void aShelvedComicIsReadSectionAfterSectionAndReopensWhereItWasLeft() throws Exception {
        MarkDbHandler.getInstance().addMark(new ComicBookMark(3002, "Lantern Street"), true);
        int watched = server.getStore().comicPicsWatched.size();
        openFromShelf();
        ScrollPageContainer list = waitForPictures();
        assertNotNull(list);
        assertNotNull(host.find("\u7b2c1\u8bdd"));
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(server.getStore().comicPicsWatched.size() >= watched + 1);

        list.setSelection(list.getAdapter().getCount() - 1);
        host.settle();
        host.tap("\u4e0b\u4e00\u8bdd");
        assertNotNull(waitFor("\u7b2c2\u8bdd"));
        list = waitForPictures();
        assertNotNull(list);
        ComicSectionPicInfo first = (ComicSectionPicInfo) list.getAdapter().getItem(0);
        assertEquals("2", first.sectionId);

        openFromShelf();
        assertNotNull(waitFor("\u7b2c2\u8bdd"));
        assertNotNull(waitForPictures());
    }

    @Test
    public void aSectionToBeBoughtAsksToBeBought() throws Exception {
        host.openActivity(TorraTroReadingVerticalActivity.class.getName(),
                "KEY_COMIC_ID=3001&KEY_COMIC_NAME=Cloud Harbour&KEY_SECTION_ID=4");
        assertNotNull(waitFor("\u8d2d\u4e70"));
        assertNotNull(host.find("\u7b2c4\u8bdd"));
    }

    @Test
    public void readingPastTheLastSectionOpensTheReadEnd() throws Exception {
        host.openActivity(TorraTroReadingVerticalActivity.class.getName(),
                "KEY_COMIC_ID=3002&KEY_COMIC_NAME=Lantern Street&KEY_SECTION_ID=3");
        ScrollPageContainer list = waitForPictures();
        assertNotNull(list);
        list.setSelection(list.getAdapter().getCount() - 1);
        host.settle();
        host.tap("\u4e0b\u4e00\u8bdd");
        assertNotNull(waitFor("Lantern Street is finished"));
    }
}
