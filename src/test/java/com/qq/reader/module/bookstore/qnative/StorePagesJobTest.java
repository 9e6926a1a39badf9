/*
 * Drives the store's book-list pages against the shared StandInServer, reading and changing its
 * Store directly: the reader's collected lists, book lists added for one test, and the lists named
 * by listen topic ads. setUp signs in by phone and keeps the reader's Store.User, so collection
 * checks read the same object whose lists the page's delete changes. Changes to shared store data
 * are made inside synchronized (store) blocks, and lists a test adds are removed in finally. The
 * collection tests reach their page through openMyCollection, which goes through the user centre
 * tab.
 */
package com.qq.reader.module.bookstore.qnative;

import android.content.DialogInterface;
import android.view.View;

import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.start.ProgramHost;
import com.qq.reader.view.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs: my collection, from the user centre's row, lists the book lists the reader collected, a
 * long press deletes one from the collection, and an empty one leads to the book list square; the
 * book lists that hold a book open by their qurl, and a list opens its detail; the listen topic ads
 * (the start command's way in) show the asked keys' ads in their order, and an ad opens its list.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePagesJobTest {

    private Store store;
    private Store.User reader;
    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        store = StandInServer.shared().getStore();
        reader = store.user(Long.parseLong(ProgramHost.loginByPhone()));
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private String name(long bsid) {
        return store.bookLists.get(bsid).name;
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 200);
    }

    @Test
    public void myCollectionListsTheCollectedListsAndALongPressDeletesOne() throws Exception {
        // Seeds exactly 2003 and 2002 under the store's lock; 2001 stays uncollected, so it must
        // not show.
        synchronized (store) {
            reader.collectedLists.clear();
            reader.collectedLists.add(2003L);
            reader.collectedLists.add(2002L);
        }
        openMyCollection();
        View row = waitFor(name(2002));
        assertNotNull(row);
        assertNotNull(host.find(name(2003)));
        assertNull(host.find(name(2001)));

        // Climbs from the title text to the first long-clickable ancestor, the row whose long
        // press brings up the delete confirmation.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        host.settle();
        // The latest dialog is taken as the confirmation; its positive button sends the delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for up to 100 rounds of settle plus 50 ms, about 5 seconds, until 2002 leaves the
        // store; the next two lines check that it left and that 2003 was kept.
        for (int i = 0; i < 100 && reader.collectedLists.contains(2002L); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertFalse(reader.collectedLists.contains(2002L));
        assertTrue(reader.collectedLists.contains(2003L));

        // Going back and opening the collection again loads it afresh: 2003 remains and 2002 is
        // gone.
        host.back();
        host.tap("收藏");
        assertNotNull(waitFor(name(2003)));
        assertNull(host.find(name(2002)));
    }

    /** Opens my collection from the user centre's row (below the fold: the rows are scrolled to it). */
    private void openMyCollection() throws Exception {
        host.tap("我的");
        // Waiting for the reader's nick makes sure the profile has loaded and its rows are bound
        // before the scroll looks for the row.
        assertNotNull(waitFor(reader.nick));
        host.scroll("收藏");
        host.tap("收藏");
        assertTrue(host.current() instanceof NativeBookStoreTwoLevelActivity);
    }

    @Test
    public void anEmptyCollectionSaysSoAndLeadsToTheSquare() throws Exception {
        synchronized (store) {
            reader.collectedLists.clear();
        }
        openMyCollection();
        assertNotNull(waitFor("暂无收藏的书单"));
        // The page's title bar must carry the collection's own title, read from
        // profile_header_title.
        assertEquals("收藏的书单", ((android.widget.TextView) host.find("profile_header_title")).getText().toString());
        host.tap("去书单广场逛逛");
        assertTrue(host.current() instanceof NativeBookListSquareActivity);
    }

    private void addList(long bsid, String name, long bid) {
        // Builds a one-book list owned by user 10001; each books entry is a long[] whose first
        // value is the book id.
        Store.BookList list = new Store.BookList();
        list.bsid = bsid;
        list.owner = 10001;
        list.name = name;
        list.intro = "Made for this test.";
        list.books.add(new long[]{bid, 0});
        // The list goes in under the store's lock, and the caller must remove it, as the qurl test
        // does in finally.
        synchronized (store) {
            store.bookLists.put(bsid, list);
        }
    }

    @Test
    public void theListsHoldingABookOpenByTheirQurlAndOneOpens() throws Exception {
        // a book no list holds: the page says there is nothing
        host.openQurl("uniteqqgreader://nativepage/booklist/bookListWithIt?bid=424242&bookType=0");
        // Book 424242 is in no list, so the page shows its empty message.
        assertNotNull(waitFor("暂无内容"));
        // Only 2951 holds book 1004, so it must appear, while 2952, which holds 1002, must not.
        addList(2951, "Caravans of glass", 1004);
        addList(2952, "Only gardens", 1002);
        try {
            host.openQurl("uniteqqgreader://nativepage/booklist/bookListWithIt?bid=1004&bookType=0&dataType=1");
            assertTrue(host.current() instanceof NativeBookStoreTwoLevelActivity);
            assertNotNull(waitFor("Caravans of glass"));
            assertNull(host.find("Only gardens"));
            // BookSheetSquarePage takes no pull to refresh
            assertFalse(host.find("pull_down_list").isEnabled());

            host.tap("Caravans of glass");
            assertTrue(host.current() instanceof BookListDetailActivity);
            // The detail activity receives the tapped list's id in key_booklist_id.
            assertEquals(2951L, host.current().getIntent().getLongExtra("key_booklist_id", 0));
        } finally {
            synchronized (store) {
                store.bookLists.remove(2951L);
                store.bookLists.remove(2952L);
            }
        }
    }

    @Test
    public void theListenTopicAdsShowTheAskedKeysInOrderAndOneOpensItsList() throws Exception {
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(),
                "KEY_JUMP_PAGENAME=listentopicads&URL_BUILD_PERE_ADVS=2002,,2001");
        View first = waitFor(name(2002));
        View second = host.find(name(2001));
        assertNotNull(first);
        assertNotNull(second);
        assertNull(host.find(name(2003)));
        int[] a = new int[2];
        int[] b = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        // Comparing screen y positions checks the order: 2002's title must sit above 2001's.
        assertTrue(a[1] < b[1]);

        host.tap(name(2002));
        assertTrue(host.current() instanceof BookListDetailActivity);
        assertEquals(2002L, host.current().getIntent().getLongExtra("key_booklist_id", 0));
    }
}
