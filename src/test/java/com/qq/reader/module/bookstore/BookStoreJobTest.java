package com.qq.reader.module.bookstore;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForADVStack;
import com.qq.reader.module.bookstore.qnative.model.BookAdvSortSelectModel;
import com.qq.reader.module.bookstore.qnative.page.impl.BookAdvListPage;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The book store's jobs, from the program's start: the medal hall that a qurl opens shows the
 * user's medals of each kind from the stand-in; a category's qurl opens its books, which the
 * filter changes.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    /** Lets the page's request come back, then returns the view shown with that text or id. */
    private View waitFor(String idOrText) throws Exception {
        for (int i = 0; i < 100; i++) {
            host.settle();
            View view = host.find(idOrText);
            if (view != null) {
                return view;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void medalHallOpenedByQurlShowsTheUsersMedals() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/client/honorMedalHall?userId=10001&tabIndex=0");
        assertEquals("MedalHallActivity", host.current().getClass().getSimpleName());
        assertNotNull(waitFor("First book"));
        assertNotNull(host.find("Night reader"));
        assertEquals("2 of 5 medals", ((TextView) host.find("medal_quatity")).getText().toString());
        assertNull(host.find("Founder"));
    }

    @Test
    public void categoryQurlOpensItsBooksAndAFilterChangesThem() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/client/category?cId=1");
        assertEquals("NativeBookStoreADVBookStackActivity", host.current().getClass().getSimpleName());
        assertNotNull(waitFor("The Lighthouse Keeper"));
        assertNull(host.find("River Town"));
        NativeBookStoreTwoLevelActivity screen = (NativeBookStoreTwoLevelActivity) host.current();
        NativePageFragmentForADVStack list = (NativePageFragmentForADVStack) screen.getCurrentFragment();
        BookAdvSortSelectModel model = ((BookAdvListPage) list.mHoldPage).getSortModel();
        for (int i = 0; i < model.getSize(); i++) {
            BookAdvSortSelectModel.SortOption option = model.get(i);
            option.selected = "stories".equals(option.text);
        }
        list.onClick(null, model);
        assertNotNull(waitFor("River Town"));
        assertNull(host.find("The Lighthouse Keeper"));
    }
}
