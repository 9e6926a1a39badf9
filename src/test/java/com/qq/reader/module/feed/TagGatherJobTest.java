/*
 * Opens the tag gather page through its qurl for tag 1 and checks three things: the screen it
 * lands on, the count in the tag's head, and which books its list holds. Before each test, setUp
 * starts the shared StandInServer and launches the program through ProgramHost. waitFor polls for
 * a view by id or text, with a budget of 200.
 */
package com.qq.reader.module.feed;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tag gather list (qurl feed/recommend_hotTag_secondPage: page pn_label, TagGatherPage): the
 * tag's head and a card of each of its books from the stand-in's select/getTagGatherSecondList.
 */
@RunWith(RobolectricTestRunner.class)
public class TagGatherJobTest {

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
    public void theTagsListShowsItsBooksOnly() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/feed/recommend_hotTag_secondPage?tagId=1&tagName=novel");
        assertNotNull(waitFor("The Lighthouse Keeper"));
        assertTrue(host.current() instanceof NativeBookStoreTwoLevelActivity);
        // the tag's head counts its two books
        assertEquals("2本书", ((TextView) host.find("tv_tag_read_count")).getText().toString());
        ListView list = (ListView) host.find("list_layout");
        // Selecting the last row scrolls the ListView to its end, so rows past the first screen
        // get built; only then can Salt Roads be found.
        list.setSelection(list.getCount() - 1);
        assertNotNull(waitFor("Salt Roads"));
        // River Town is in the store but not shown for this tag, so its absence shows the list
        // keeps to the tag's books.
        assertNull(host.find("River Town"));
    }
}
