package com.qq.reader.module.feed;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.feed.subtab.bgp.NativeFragmentOfFeedBGPTab;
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
import static org.junit.Assert.assertTrue;

/**
 * The boy channel page (pn_feed_boy, MaleFeedTab in NativeFragmentOfFeedBGPTab), opened as a native
 * page the way the start command opens it: it shows the stand-in's column of the channel with its
 * books, and the column's "more" opens its whole list on the third page (pn_thirdpage).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedChannelPageJobTest {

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
    public void theBoyChannelShowsItsColumnOfBooks() throws Exception {
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=pn_feed_boy");
        assertTrue(host.current() instanceof NativeBookStoreTwoLevelActivity);
        assertTrue(((NativeBookStoreTwoLevelActivity) host.current()).getSupportFragmentManager().getFragments().get(0)
                instanceof NativeFragmentOfFeedBGPTab);
        assertNotNull(waitFor("本周热读"));
        host.scroll("Salt Roads");
        host.scroll("Dana Reyes");
        // a girls' book is not the boys'
        assertNull(host.find("The Lighthouse Keeper"));
    }

    @Test
    public void theColumnsMoreOpensItsWholeListOnTheThirdPage() throws Exception {
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=pn_feed_boy");
        assertNotNull(waitFor("本周热读"));
        host.tap("更多");
        assertEquals("pn_thirdpage", host.current().getIntent().getStringExtra("KEY_JUMP_PAGENAME"));
        assertNotNull(waitFor("Salt Roads"));
        assertNotNull(host.find("Numbers in the Garden"));
        assertNull(host.find("The Lighthouse Keeper"));
    }
}
