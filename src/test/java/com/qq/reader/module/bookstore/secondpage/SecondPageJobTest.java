/*
 * Opens the store's second pages against the shared StandInServer and checks both the screen and
 * the Store the server keeps: appointments, user coins, book purchases and book lists. Column
 * pages are reached by column qurls whose cId decides which activity class opens, and the other
 * pages by NativeBookStoreTwoLevelActivity's page name extras. Tests that act for a reader sign in
 * by phone first, so the returned uid is what the store records. Dialogs and toasts are waited for
 * by polling host.settle with short sleeps.
 */
package com.qq.reader.module.bookstore.secondpage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.start.ProgramHost;
import com.qq.reader.view.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The store's second pages from the program's start: the limit-free column's new-book appointment shows
 * its book's cover, is kept and shows as booked when the column opens again; the discount column's bundle is refused
 * by billing and unlocks nothing; the special column's topics and the topic page show the store's
 * book lists, each opening its list; the must-read, hot author, penguin pick and shelf recommendation
 * pages show their books, the penguin pick's white title on its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondPageJobTest {

    private static final String TWO_LEVEL = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity";

    private ProgramHost host;
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = StandInServer.shared().getStore();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private long signIn() throws Exception {
        return Long.parseLong(ProgramHost.loginByPhone());
    }

    @Test
    public void signedInReadersNewBookAppointmentIsKeptAndShowsAsBookedWhenOpenedAgain() throws Exception {
        // Drops any earlier appointment for book 1004, so after booking the set holds only this
        // reader, as the singleton assertion needs.
        store.appointments.remove(1004L);
        long reader = signIn();
        host.openQurl("uniteqqgreader://nativepage/client/column?cId=limiteFree");
        assertEquals("NativeBookStoreSecondpageTabActivity", host.current().getClass().getSimpleName());
        // the column's praise card shows its four books first; the appointment card is under it
        assertNotNull(host.waitFor("book_parise", 200));
        host.scroll("\u9884\u7ea6");
        assertNotNull(host.find("\u65b0\u4e66\u9884\u7ea6"));
        // its cover is the stand-in's picture of the book, not the loading placeholder nor blank
        host.settle();
        Drawable cover = ((ImageView) host.find("iv_book_cover")).getDrawable();
        assertTrue(cover != null && !(cover instanceof ColorDrawable));
        host.tap("\u9884\u7ea6");
        // The count in the expected text is 1, matching the single reader the store must record
        // for book 1004.
        assertNotNull(host.waitFor("\u5df2\u6709" + 1 + "\u4eba\u9884\u7ea6", 200));
        assertEquals(Collections.singleton(reader), store.appointments.get(1004L));
        host.back();

        // Reopening the column loads it again, so the booked, disabled button must come from the
        // store's appointment and not from the earlier screen.
        host.openQurl("uniteqqgreader://nativepage/client/column?cId=limiteFree");
        assertNotNull(host.waitFor("book_parise", 200));
        host.scroll("tv_buy");
        TextView button = (TextView) host.find("tv_buy");
        assertEquals("\u5df2\u9884\u7ea6", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void bundlePurchaseIsRefusedByBillingAndUnlocksNoBook() throws Exception {
        long reader = signIn();
        // Sets the reader's coins to 100 before buying; the price text the dialog must show begins
        // with 90.
        store.user(reader).coins = 100;
        host.openQurl("uniteqqgreader://nativepage/client/column?cId=discountbooks");
        assertEquals("NativeBookStoreSecondpageActivity", host.current().getClass().getSimpleName());
        assertNotNull(host.waitFor("book_parise", 200));
        host.scroll("tv_buy1");
        assertNotNull(host.find("Three for the road"));
        host.tap("tv_buy1");
        Dialog dialog = null;
        // Polls for up to 200 rounds of settle plus 50 ms, because the confirmation dialog may not
        // be up right after the tap.
        for (int i = 0; i < 200 && dialog == null; i++) {
            host.settle();
            Thread.sleep(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals("90\u4e66\u5e01/3\u672c", ((TextView) dialog.findViewById(R.id.tv_current_price)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String told = null;
        String refused = host.app().getString(R.string.not_available);
        // Waits until the latest toast's toast_msg text equals the not_available string; told
        // keeps the last text seen, so a mismatch shows in the assertion.
        for (int i = 0; i < 200 && !refused.equals(told); i++) {
            host.settle();
            Thread.sleep(50);
            if (ShadowToast.getLatestToast() != null) {
                told = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
            }
        }
        assertEquals(refused, told);
        // After the refusal the button keeps its buy text and stays enabled, and the store holds
        // no purchase key reader/bid for books 1001 to 1003.
        TextView buy = (TextView) host.find("tv_buy1");
        assertEquals("\u7acb\u5373\u62a2\u8d2d", buy.getText().toString());
        assertTrue(buy.isEnabled());
        for (long bid = 1001; bid <= 1003; bid++) {
            assertFalse(store.bookPurchases.contains(reader + "/" + bid));
        }
    }

    @Test
    public void specialColumnAndTopicPageShowTheStoresBookListsAsTopicsAndATopicOpensItsList() throws Exception {
        // List 2002's name is read from the store, so the column and the topic page are checked
        // against the same name.
        String rivers = store.bookLists.get(2002L).name;
        host.openQurl("uniteqqgreader://nativepage/client/column?cId=specialcolumn");
        assertNotNull(host.waitFor("book_parise", 200));
        host.scroll("Topics");
        host.scroll(rivers);
        host.tap(rivers);
        assertNotNull(host.waitFor("River Town", 200));
        // Two backs leave the list and then the column before the topic page opens.
        host.back();
        host.back();

        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=pn_secondpage_topic");
        View shown = host.waitFor(rivers, 200);
        // Climbs from the found title to its ListView, then selects row 0 so the top topics are
        // bound for the checks below.
        while (!(shown instanceof ListView)) {
            shown = (View) shown.getParent();
        }
        ((ListView) shown).setSelection(0);
        host.settle();
        // The checks rely on the page listing topics in bookLists' iteration order: the first list
        // must show, and the first two are compared by their dividers.
        assertNotNull(host.find(store.bookLists.values().iterator().next().name));
        java.util.Iterator<Store.BookList> lists = store.bookLists.values().iterator();
        // Each title's parent is taken as its card, where topic_divider is looked up.
        View first = (View) host.find(lists.next().name).getParent();
        // the topic page's cards part each topic from the one above it, none over the first
        assertEquals(View.GONE, first.findViewById(R.id.topic_divider).getVisibility());
        View second = (View) host.find(lists.next().name).getParent();
        assertEquals(View.VISIBLE, second.findViewById(R.id.topic_divider).getVisibility());
    }

    @Test
    public void mustReadHotAuthorPenguinPickAndShelfRecommendationPagesShowTheirBooks() throws Exception {
        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=pn_secondpage_mustread");
        assertNotNull(host.waitFor("River Town", 200));
        assertNotNull(host.find("The Lighthouse Keeper"));
        // Salt Roads is absent from the must-read page, though the hot author and shelf
        // recommendation pages below show it.
        assertNull(host.find("Salt Roads"));
        host.back();

        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=pn_secondpage_hotauthor");
        assertNotNull(host.waitFor("Author of Salt Roads", 200));
        assertEquals("Dana Reyes", ((TextView) host.find("tv_author_name")).getText().toString());
        assertNotNull(host.find("Salt Roads"));
        host.back();

        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=pn_secondpage_penguin");
        assertNotNull(host.waitFor("Chosen by the editors", 200));
        assertNotNull(host.find("Numbers in the Garden"));
        // the white title lies on the stand-in's picture, drawn behind it
        host.settle();
        View bg = host.find("im_author_bg");
        View title = host.find("layout_card_title");
        Drawable picture = ((ImageView) bg).getDrawable();
        assertTrue(picture != null && !(picture instanceof ColorDrawable));
        // Same parent, same top and same height mean the picture covers exactly the title layout's
        // band, behind the title.
        assertTrue(bg.getParent() == title.getParent() && bg.getTop() == title.getTop() && bg.getHeight() == title.getHeight());
        host.back();

        // The shelf recommendation page is asked with bids=1001; Salt Roads must show and The
        // Lighthouse Keeper must not.
        host.openActivity(TWO_LEVEL, "KEY_JUMP_PAGENAME=pn_secondpage_recbooks&bids=1001");
        assertNotNull(host.waitFor("Salt Roads", 200));
        assertNull(host.find("The Lighthouse Keeper"));
    }
}
