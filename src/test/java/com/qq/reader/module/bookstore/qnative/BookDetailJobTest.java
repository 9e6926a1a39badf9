package com.qq.reader.module.bookstore.qnative;

import android.widget.TextView;

import com.qq.reader.common.db.handle.OnlineTagDao;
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
 * Job: a book of the store tab's category opens its detail page, which shows the book's title,
 * intro and latest chapter from the stand-in; the chapter row reads the book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    @Test
    public void storeBookOpensItsDetailWhoseChapterRowReadsTheBook() throws Exception {
        host.tap("\u4e66\u57ce");
        assertNotNull(host.waitFor("novel", 200));
        host.tap("novel");
        host.scroll("The Lighthouse Keeper");
        host.tap("The Lighthouse Keeper");
        assertEquals("NativeBookStoreTwoLevelActivity", host.current().getClass().getSimpleName());
        assertNotNull(host.waitFor("Letters", 200));
        assertEquals("The Lighthouse Keeper", ((TextView) host.find("profile_header_title")).getText().toString());
        // the intro is shown without its spaces (StringUtils.stripSpaces, made for text without spaces)
        assertEquals("A keeper counts ships and storms on a lonely coast.".replace(" ", ""),
                ((TextView) host.find("colcard3_bookinfo_intro")).getText().toString());

        host.tap("Letters");
        assertEquals("ReaderPageActivity", host.current().getClass().getSimpleName());
        assertEquals(OnlineTagDao.getInstance().getOnlineTag("1001").getBookPath(),
                host.current().getIntent().getStringExtra("filepath"));

        // a book the store does not hold: the server answers a failure, the page shows its failure view
        host.openQurl("uniteqqgreader://nativepage/book/detail?bid=9999");
        assertNotNull(host.waitFor("loading_failed_layout", 200));
    }
}
