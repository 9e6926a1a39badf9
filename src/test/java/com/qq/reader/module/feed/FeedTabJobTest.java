package com.qq.reader.module.feed;

import android.view.View;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.module.feed.activity.FeedTabContainerFragment;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The feed tab, from the program's start: chosen on the home screen, it shows the channels that
 * the stand-in's feed/tabs sends, and its first channel the recommend stream of the store's books.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 200);
    }

    @Test
    public void theFeedTabShowsTheChannelsOfTheServer() throws Exception {
        host.tap("精选");
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(((MainActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("feed_tab") instanceof FeedTabContainerFragment);
        assertNotNull(waitFor("男生"));
        assertNotNull(host.find("出版"));
        // the recommend channel (chosen first on a first start; a channel not yet shown may be
        // chosen instead once the tabs were loaded before) shows the stream of the store's books
        host.tap("精选");
        assertNotNull(waitFor("The Lighthouse Keeper"));
    }
}
