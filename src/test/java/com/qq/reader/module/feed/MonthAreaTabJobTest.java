package com.qq.reader.module.feed;

import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A month-area channel of the feed tab, from the program's start: the boy channel (100002, MonthPage
 * in MonthItemFragment) loads nativepage/montharea?prefer=1 and shows the stand-in's column of the
 * store's books (three of them, as the column shows three).
 */
@RunWith(RobolectricTestRunner.class)
public class MonthAreaTabJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 600);
    }

    @Test
    public void theBoyChannelShowsTheMonthAreaColumn() throws Exception {
        host.tap("精选");
        assertNotNull(waitFor("男生"));
        host.tap("男生");
        // the pager settles on the channel (and the channel starts loading) as it is drawn
        host.snapshot("month-area-scrolled");
        host.snapshot("month-area-settled");
        View title = waitFor("包月精选");
        assertNotNull(title);
        // the column under the title holds three of the store's books
        View list = title;
        while (!(list instanceof AbsListView)) {
            list = (View) list.getParent();
        }
        String shown = ProgramHost.texts(list);
        int books = 0;
        for (String book : new String[]{"The Lighthouse Keeper", "Numbers in the Garden", "River Town", "Salt Roads"}) {
            books += shown.contains("|" + book + "|") ? 1 : 0;
        }
        assertEquals(3, books);
    }
}
