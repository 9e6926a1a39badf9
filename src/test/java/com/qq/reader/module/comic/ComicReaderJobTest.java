/*
 * Drives the comic reader activity through ProgramHost under Robolectric, along with its
 * buy-and-download screen, login prompt, share sheet, read-end jump and barrage view. Results are
 * checked in views, the mark database, the reader's chapter store and the shared server's Store.
 * Tests reach the reader in one of two ways. openFromShelf backs out to MainActivity, refreshes
 * the shelf and clicks its first row; the other way is to open the reader by class name with comic
 * and section extras. Tests then wait with waitFor or waitForPictures, both of which poll
 * host.settle between short sleeps. After every test the mark for comic 3002 is deleted; tests
 * that add Store entries or a 3001 mark remove those themselves.
 */
package com.qq.reader.module.comic;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.activity.BookShelfFragment;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.module.comic.mark.ComicBookMark;
import com.qq.reader.start.ProgramHost;
import com.torratro.activity.reader.TorraTroReadingVerticalActivity;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.manager.AppManager;
import com.torratro.manager.TorraTroManager;
import com.torratro.widget.barrage.TorraTroBarrageView;
import com.torratro.widget.reader.ScrollPageContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The comic reader, from the program's start: a comic of the bookshelf opens on it, its section's
 * pictures come from the stand-in, the next section follows, and where the user stopped is kept; a
 * section to be bought leads to the buy and download screen, where billing answers unpaid and free
 * sections download (a content-update push then drops the kept copy); after the last section the
 * read-end screen opens. The barrages of the pictures on screen load from the stand-in and run
 * over the current one; the bottom bar turns them off.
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
        // Runs after every test, even a failing one. openFromShelf clicks the first shelf row, so
        // a leftover 3002 mark would change which comic a later test opens.
        MarkDbHandler.getInstance().deleteMark("3002");
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 200);
    }

    /** Waits until the reader shows the pictures of a section, those on screen come. */
    private ScrollPageContainer waitForPictures() throws Exception {
        // Runs up to 200 rounds of settle plus 50 ms. Returns the reader's list once it holds at
        // least one item besides its footers and reports every page loaded, or null when the
        // rounds run out; callers assert on that null.
        for (int i = 0; i < 200; i++) {
            host.settle();
            // The reader may not be on top yet, so findViewById is only called once it is the
            // current activity.
            if (host.current() instanceof TorraTroReadingVerticalActivity) {
                ScrollPageContainer list = (ScrollPageContainer) host.current().findViewById(R.id.comic_reader_list);
                // Item count minus footer count is the number of pictures: with one footer, 4
                // items mean 3 pictures.
                if (list.getAdapter().getCount() > list.getFooterViewsCount() && list.isAllPagesLoaded()) {
                    return list;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void openFromShelf() throws Exception {
        // Pops whatever screens earlier steps left open, such as the reader, until MainActivity is
        // current.
        while (!(host.current() instanceof MainActivity)) {
            host.back();
        }
        ((BookShelfFragment) ((MainActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("bookstand_tab")).refreshBookShelf();
        host.settle();
        ListView shelf = (ListView) host.current().findViewById(R.id.bookshelf_list);
        // The first book row comes after the header views, so its position equals the header
        // count; with one header, the first book is at position 1.
        int row = shelf.getHeaderViewsCount();
        // performItemClick needs a row view, so the adapter builds one. The position is also
        // passed as the id.
        shelf.performItemClick(shelf.getAdapter().getView(row, null, shelf), row, row);
        host.settle();
    }

    @Test
    public void aShelvedComicIsReadSectionAfterSectionAndReopensWhereItWasLeft() throws Exception {
        // Shelving 3002 makes it the shelf's first row; tearDown deletes the mark.
        MarkDbHandler.getInstance().addMark(new ComicBookMark(3002, "Lantern Street"), true);
        int watched = server.getStore().comicPicsWatched.size();
        openFromShelf();
        ScrollPageContainer list = waitForPictures();
        assertNotNull(list);
        assertNotNull(host.find("\u7b2c1\u8bdd"));
        // Section 1 of comic 3002 must hold exactly three pictures.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Uses >= rather than == because the Store may record more than one picture view for the
        // section.
        assertTrue(server.getStore().comicPicsWatched.size() >= watched + 1);

        // Scrolls to the last item so the next-section control is in view before it is tapped.
        list.setSelection(list.getAdapter().getCount() - 1);
        host.settle();
        host.tap("\u4e0b\u4e00\u8bdd");
        assertNotNull(waitFor("\u7b2c2\u8bdd"));
        ComicSectionPicInfo first = null;
        // The list's items change asynchronously after the tap. The loop re-reads item 0 up to 100
        // times until it belongs to section 2, and each round also waits through waitForPictures.
        for (int i = 0; i < 100 && (first == null || !"2".equals(first.sectionId)); i++) {
            list = waitForPictures();
            first = (ComicSectionPicInfo) list.getAdapter().getItem(0);
        }
        assertEquals("2", first.sectionId);

        // Reopening from the shelf must land on section 2, the point where reading stopped.
        openFromShelf();
        assertNotNull(waitFor("\u7b2c2\u8bdd"));
        assertNotNull(waitForPictures());
    }

    /** Checks only the row of the section, unchecking the others. */
    private void choose(ListView list, int row) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, i == row);
        }
    }

    @Test
    public void aLockedSectionStaysLockedUnpaidWhileAFreeOneDownloadsAndAPushDropsItsKeptCopy() throws Exception {
        // Logs in first, so the buy tap opens the download screen rather than the login screen
        // that the guest test expects.
        ProgramHost.loginByPhone();
        host.openActivity(TorraTroReadingVerticalActivity.class.getName(),
                "KEY_COMIC_ID=3001&KEY_COMIC_NAME=Cloud Harbour&KEY_SECTION_ID=4");
        assertNotNull(waitFor("\u7b2c4\u8bdd"));
        host.tap("comic_reader_buy");
        ListView list = (ListView) waitFor("comic_download_list");
        assertNotNull(waitFor("\u7b2c4\u8bdd \u00b7 \u9700\u8d2d\u4e70"));
        // Baseline count of pay asks in the Store, used to check that the buy tap sends exactly
        // one more.
        int asks = server.getStore().comicPayAsks.size();
        // Only row 3 is checked before buying.
        choose(list, 3);
        host.tap("comic_download_buy");
        assertNotNull(waitFor("\u8d2d\u4e70\u672a\u6210\u529f\uff1a\u652f\u4ed8\u672a\u5b8c\u6210"));
        // The failed buy must still have reached the server once, and the row's buy label must be
        // unchanged afterwards.
        assertEquals(asks + 1, server.getStore().comicPayAsks.size());
        assertNotNull(waitFor("\u7b2c4\u8bdd \u00b7 \u9700\u8d2d\u4e70"));

        // Only row 0 is checked before the download starts.
        choose(list, 0);
        host.tap("comic_download_start");
        assertNotNull(waitFor("\u7b2c1\u8bdd \u4e0b\u8f7d\u5b8c\u6210"));
        // The download puts comic 3001 in the mark database with type 9, the same type the
        // book-list test expects for a comic.
        assertEquals(9, MarkDbHandler.getInstance().getMarkById("3001").getType());
        // Manager 1 of the app's service is cast to TorraTroManager, which is queried for the
        // chapters kept on the device.
        TorraTroManager comics = (TorraTroManager) AppManager.getInstance().getService().getManager(1);
        ChapterInfo kept = comics.queryChapter("3001", "1");
        // The kept chapter's first picture must have source 1 and a picUrl that names a non-empty
        // file.
        assertEquals(1, kept.pictures.get(0).source);
        assertTrue(new File(kept.pictures.get(0).picUrl).length() > 0);

        // Broadcasts a push message addressed to the app's own package. Its extra carries a
        // rawContent whose qqaction asks for a content update deleting chapter 1 of comic 3001.
        host.app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(host.app().getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", "81").putExtra("cn.jpush.android.MESSAGE", "")
                .putExtra("cn.jpush.android.EXTRA", new JSONObject().put("mc_msgid", "m81").put("rawContent",
                        new JSONObject().put("qqaction", "contentupdate").put("del", new JSONArray().put(new JSONObject()
                                .put("bid", "3001").put("lasttime", 1000).put("cids", new JSONArray().put("1")))).toString()).toString()));
        // Polls up to 100 times, 50 ms apart, until the chapter query returns null, meaning the
        // receiver dropped the kept copy.
        for (int i = 0; i < 100 && comics.queryChapter("3001", "1") != null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertNull(comics.queryChapter("3001", "1"));
        // This mark is removed here because tearDown only removes 3002.
        MarkDbHandler.getInstance().deleteMark("3001");
    }

    @Test
    public void aGuestIsAskedToLogInToBuyAndThePageIsSharedAsAScreenshot() throws Exception {
        // No login happens in this test, so the buy tap must lead to NewLoginActivity.
        host.openActivity(TorraTroReadingVerticalActivity.class.getName(),
                "KEY_COMIC_ID=3001&KEY_COMIC_NAME=Cloud Harbour&KEY_SECTION_ID=4");
        assertNotNull(waitFor("comic_reader_buy"));
        host.tap("comic_reader_buy");
        assertEquals(NewLoginActivity.class, host.current().getClass());
        host.back();

        host.openActivity(TorraTroReadingVerticalActivity.class.getName(),
                "KEY_COMIC_ID=3002&KEY_COMIC_NAME=Lantern Street&KEY_SECTION_ID=1");
        assertNotNull(waitForPictures());
        host.tap("ivTitleBtnRightText");
        // The share sheet is a Dialog, and ShadowDialog returns the last one shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.share_way_layout));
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

    @Test
    public void thePicturesBarragesLoadAndRunOverTheCurrentOneUntilTheBarTurnsThemOff() throws Exception {
        host.openActivity(TorraTroReadingVerticalActivity.class.getName(),
                "KEY_COMIC_ID=3001&KEY_COMIC_NAME=Cloud Harbour&KEY_SECTION_ID=1");
        assertNotNull(waitForPictures());
        // Searching by text finds the barrage view itself. It must be a TorraTroBarrageView whose
        // data source is picture 1.
        View barrage = waitFor("Look at the sails!");
        assertTrue(barrage instanceof TorraTroBarrageView);
        assertEquals("1", ((TorraTroBarrageView) barrage).getDataSource().picId);
        assertNotNull(host.find("\u5f39\u5e55\uff1a\u5f00"));

        // A single tap of the switch must hide both the barrage layer and the barrage already
        // found, and change the switch label.
        host.tap("comic_reader_barrage_switch");
        assertEquals(View.GONE, host.current().findViewById(R.id.comic_reader_barrage).getVisibility());
        assertEquals(View.GONE, barrage.getVisibility());
        assertNotNull(host.find("\u5f39\u5e55\uff1a\u5173"));
    }

    @Test
    public void aPictureWithMoreBarragesThanAPageGetsThemPageAfterPage() throws Exception {
        synchronized (server.getStore()) {
            // Under the Store's lock, adds 60 barrages keyed 3001/2/1 with ids 7700 to 7759,
            // enough to need more than one page.
            for (int i = 0; i < 60; i++) {
                server.getStore().comicDanmu.add(new String[]{"3001/2/1", String.valueOf(7700 + i), "Word " + i, "10003", ""});
            }
        }
        host.openActivity(TorraTroReadingVerticalActivity.class.getName(),
                "KEY_COMIC_ID=3001&KEY_COMIC_NAME=Cloud Harbour&KEY_SECTION_ID=2");
        // Item 0 is read only once. Its barrageList fills in as pages arrive, so the loop polls
        // the list's size rather than re-reading the item.
        ComicSectionPicInfo first = (ComicSectionPicInfo) waitForPictures().getAdapter().getItem(0);
        for (int i = 0; i < 100 && (first.barrageList == null || first.barrageList.size() < 60); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(60, first.barrageList.size());
        // The last entry must be Word 59, the 60th added, which shows the final page arrived and
        // the order was kept.
        assertEquals("Word 59", first.barrageList.get(59).content);
        synchronized (server.getStore()) {
            // Clears the last 60 entries of the list, where the ones added above were appended.
            server.getStore().comicDanmu.subList(server.getStore().comicDanmu.size() - 60, server.getStore().comicDanmu.size()).clear();
        }
    }
}
