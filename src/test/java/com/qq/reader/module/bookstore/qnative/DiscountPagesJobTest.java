/*
 * Two tests drive NativeBookStoreTwoLevelActivity by its KEY_JUMP_PAGENAME extra against the
 * shared StandInServer. One opens the discount book list and checks the Intent a row's click
 * starts. The other opens the realtime discount page with a percent-encoded JSON book list in
 * key_data and waits for its title. setUp builds a fresh ProgramHost for each test.
 */
package com.qq.reader.module.bookstore.qnative;

import android.content.Intent;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs: the discount page lists the stand-in's books at their prices, a book opening its detail;
 * the page of books free for a while shows the list its opener hands over.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountPagesJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    @Test
    public void discountListOpensABooksDetail() throws Exception {
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=discountbooklist");
        assertNotNull(host.waitFor("The Lighthouse Keeper", 200));
        View row = host.find("The Lighthouse Keeper");
        // The found view is the title text, so parents are climbed to the first clickable
        // ancestor, the row that owns the click.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The Intent is read from the application's shadow, so the test checks the detail page's
        // name and book id 1001 without the detail screen having to load.
        Intent detail = shadowOf(host.app()).getNextStartedActivity();
        assertEquals("pn_bookdetailpage", detail.getStringExtra("KEY_JUMP_PAGENAME"));
        assertEquals(1001L, detail.getLongExtra("URL_BUILD_PERE_BOOK_ID", 0));
    }

    @Test
    public void freeForAWhileShowsTheHandedList() throws Exception {
        // key_data is percent-encoded JSON whose one book carries the title the page must show, so
        // that title can only come from the handed list.
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=realtimediscount&key_data="
                + "%7B%22bookList%22%3A%5B%7B%22bid%22%3A1001%2C%22title%22%3A%22Free%20tonight%22%7D%5D%7D");
        assertNotNull(host.waitFor("Free tonight", 200));
    }
}
