/*
 * Drives the comic store, read-end, book-list and coupon screens through a ProgramHost under
 * Robolectric, and checks what they show against the Store of the shared StandInServer. Each test
 * opens a screen in one of three ways: an activity by class name with an extras string, a qurl, or
 * a named jump. It then polls with waitFor and asserts on views found by id or text. Before every
 * test, setUp builds a new host and launches it. The server and its Store are shared across tests,
 * so tests that change the Store reset or remove what they touch.
 */
package com.qq.reader.module.comic;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.Mark;

import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The comic jobs, from the program's start: the column and topic pages of the comic store, a comic
 * on the bookshelf, the read-end screen after a comic's last section and the coupon page (collect,
 * report).
 */
@RunWith(RobolectricTestRunner.class)
public class ComicJobTest {

    /**
     * Fully qualified names are handed to host.openActivity. TWO_LEVEL hosts the store, column and
     * topic pages, chosen by KEY_JUMP_PAGENAME in the extras.
     */
    private static final String TWO_LEVEL = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity";
    private static final String READ_END = "com.qq.reader.module.comic.activity.NativeComicReadEndActivity";

    private StandInServer server;
    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        // The server is taken from shared() instead of being built here. The tests below read and
        // edit its Store directly, and lock on it where they add entries.
        server = StandInServer.shared();
        // A new host is built and launched before each test, so every test starts from the
        // program's start rather than from the last test's screen.
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        // The tests treat a null result as the view never having appeared, which is why each call
        // sits inside assertNotNull.
        return host.waitFor(idOrText, 100);
    }

    @Test
    public void readEndShowsTheComicsStateAndWhatToReadNext() throws Exception {
        host.openActivity(READ_END, "KEY_JUMP_PAGENAME=comicreadend&KEY_COMIC_ID=3001&KEY_COMIC_NAME=Cloud Harbour");
        assertNotNull(waitFor("Cloud Harbour goes on soon"));
        assertNotNull(host.find("Lantern Street"));
        assertNotNull(host.find("More comics"));
    }

    @Test
    public void readEndOfAnUnknownComicShowsNoCards() throws Exception {
        // The Store has no comic 999, so only the name passed in the extras can appear on the
        // page.
        host.openActivity(READ_END, "KEY_JUMP_PAGENAME=comicreadend&KEY_COMIC_ID=999&KEY_COMIC_NAME=Nothing");
        assertNotNull(waitFor("Nothing"));
        // Twenty rounds of settle plus 50 ms give the page about a second to finish loading. The
        // assertNull checks below would pass trivially if they ran before any card could arrive.
        for (int i = 0; i < 20; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertNull(host.find("More comics"));
        assertNull(host.find("tv_header_text"));
        // Instead of cards, the page's empty-state text must show.
        assertNotNull(host.find("暂无内容"));
    }

    @Test
    public void theComicStorePageShowsTheStandInsColumnsAsCards() throws Exception {
        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=pn_featured_comic");
        assertNotNull(waitFor("Picked for you"));
        assertNotNull(host.find("Cloud Harbour"));
        assertNotNull(host.find("Lantern Street"));
        // The cover must have received a real image. A ColorDrawable there would mean only a plain
        // colour was set.
        assertFalse(((android.widget.ImageView) host.find("iv_book_cover")).getDrawable() instanceof android.graphics.drawable.ColorDrawable);
        // the 2x2 card binds its four comics, and the count-down card of the day's free ones follows
        android.widget.ListView list = (android.widget.ListView) host.find("list_layout");
        // Selects the last FeedComicStore2X2Card in the list so its row is laid out and bound
        // before its texts are read. If there is no such card, nothing is selected and the
        // assertion below fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof com.qq.reader.module.comic.card.FeedComicStore2X2Card) {
                list.setSelection(i);
            }
        }
        host.settle();
        assertTrue(ProgramHost.texts(host.find("comic3_cl")).contains("Night Train North"));
        // Jumping to the last row brings the card that follows into view.
        list.setSelection(list.getCount() - 1);
        assertNotNull(waitFor("Free for a day"));
    }

    @Test
    public void columnPageListsTheColumnsComicsAndTopicPageItsTopics() throws Exception {
        // KEY_ACTIONID=2 picks one column, so only its comics may appear and a comic outside it
        // must be absent.
        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=comiccolumn&KEY_ACTIONID=2");
        assertNotNull(waitFor("Lantern Street"));
        assertNotNull(host.find("\u5171" + 3 + "\u8bdd"));
        assertNull(host.find("Cloud Harbour"));

        // The same host opens the topic page next. Position 2 must show only that position's
        // topics.
        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=comictopic&postionId=2");
        assertNotNull(waitFor("About Paper Foxes"));
        assertNull(host.find("About Cloud Harbour"));
    }

    @Test
    public void topicPageWithNoTopicsShowsItsEmptyState() throws Exception {
        // no comic from this position on: the answer's data holds no topics
        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=comictopic&postionId=99");
        assertNotNull(waitFor("暂无内容"));
        // isShown is true only if the view and every ancestor are visible, so the empty view must
        // really be on screen, not just present in the hierarchy.
        assertTrue(host.find("empty_view").isShown());
        assertNull(host.find("About Paper Foxes"));
    }

    @Test
    public void aComicAddedFromABookListGoesOnTheShelf() throws Exception {
        // Puts a one-entry book list owned by user 10001 into the Store under bsid 2950, the id
        // that the qurl below opens.
        Store.BookList list = new Store.BookList();
        list.bsid = 2950;
        list.owner = 10001;
        list.name = "Comics to keep";
        list.books.add(new long[]{3002, 3});
        synchronized (server.getStore()) {
            server.getStore().bookLists.put(list.bsid, list);
        }
        ProgramHost.loginByPhone();
        host.openQurl("uniteqqgreader://nativepage/booklist/detail?bid=2950");
        assertNotNull(waitFor("Lantern Street"));
        host.tap("tv_add_itembook");
        // The tap must have written a mark for book 3002 by the time this reads it, with type 9
        // and the comic's name.
        Mark mark = MarkDbHandler.getInstance().getMarkById("3002");
        assertNotNull(mark);
        assertEquals(9, mark.getType());
        assertEquals("Lantern Street", mark.getBookName());

        // Removes the list so later tests that use the shared Store do not see it.
        server.getStore().bookLists.remove(list.bsid);
    }

    @Test
    public void couponPageCollectsAPackageOnceAndReportsAReadTask() throws Exception {
        // Package 701 must already exist in the Store. Clearing its collectors lets the Collect
        // button start enabled, whatever earlier tests did.
        Store.CouponPackage pack = server.getStore().couponPackages.get("701");
        pack.collectedBy.clear();
        // Baseline count of reports. The report this test adds is then read at index reports.
        int reports = server.getStore().couponReports.size();
        // signed in by phone (the state a phone login leaves)
        ProgramHost.loginByPhone();
        host.jump("openCouponPage", "");
        TextView collect = (TextView) waitFor("Collect");
        assertNotNull(collect);
        // the title bar names the page; a package shows its task over the coupons it gives
        assertEquals("漫画券", ((TextView) host.find("profile_header_title")).getText().toString());
        assertEquals(pack.taskName, ((TextView) host.find("coupon_title")).getText().toString());
        assertEquals(pack.itemName, ((TextView) host.find("coupon_name")).getText().toString());
        host.tap("Collect");
        // Polls up to 100 times, 50 ms apart, until the button turns disabled, the sign that the
        // collect answer came back. After that, exactly one collector must be recorded.
        for (int i = 0; i < 100 && collect.isEnabled(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertFalse(collect.isEnabled());
        assertEquals(1, pack.collectedBy.size());
        // the page loaded again shows the reader's share of the package's total
        assertNotNull(waitFor("已领" + 100 / pack.total + "%"));

        // under the page's header picture the book row lies below a small screen's fold
        host.scroll("Read");
        host.tap("Read");
        // Waits, with the same bound, until the Store holds one more report than the baseline.
        for (int i = 0; i < 100 && server.getStore().couponReports.size() == reports; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(reports + 1, server.getStore().couponReports.size());
        // Reports are arrays, and the one added at index reports must carry 3 at position 1.
        assertEquals(3, server.getStore().couponReports.get(reports)[1]);
    }
}
