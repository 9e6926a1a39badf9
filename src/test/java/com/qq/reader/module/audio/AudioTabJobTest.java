package com.qq.reader.module.audio;

import android.view.View;
import android.widget.ListView;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.feed.subtab.audio.FeedTabAudioFragment;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The audio tab (pn_featured_audio: AudioPageListener in FeedTabAudioFragment), opened as a native
 * page the way the start command opens it: it shows the stand-in's quick entries, the week's listening and a
 * row of audio books in each of the page's styles (three across, big cover, one and three, three down).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTabJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 100);
    }

    @Test
    public void theAudioTabShowsItsEntriesAndARowOfEachStyle() throws Exception {
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=pn_featured_audio");
        assertTrue(((NativeBookStoreTwoLevelActivity) host.current()).getSupportFragmentManager().getFragments().get(0)
                instanceof FeedTabAudioFragment);
        assertNotNull(waitFor("听书分类"));
        assertNotNull(host.find("本周听书"));
        assertNotNull(waitFor("有声精选"));
        // the row shows three of its books, picked anew at random on each visit
        int shown = 0;
        for (Store.Book book : StandInServer.shared().getStore().books.values()) {
            if (host.find(book.title) != null) {
                shown++;
            }
        }
        assertTrue(shown >= 3);
        ListView list = (ListView) host.find("list_layout");
        for (String title : new String[]{"大图推荐", "一加三", "竖排榜单"}) {
            View row = null;
            for (int i = 0; i < list.getCount() && row == null; i++) {
                list.setSelection(i);
                row = host.waitFor(title, 10);
            }
            assertNotNull(title, row);
        }
    }

    /**
     * The audio zone's more lists, opened by the start command (nothing in the tree names them): an audio
     * category's (AudioZoneMorePage, category 1 is the store's first, "novel") and a list's (AudioZoneMoreBookPage).
     */
    @Test
    public void theAudioZoneMoreListsShowTheStandInsAudiobooks() throws Exception {
        java.util.Map<Long, Store.Book> books = StandInServer.shared().getStore().books;
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=audiozonemore&KEY_ACTIONID=1");
        assertNotNull(waitFor(books.get(1001L).title));
        assertNotNull(host.find(books.get(1004L).title));
        assertNull(host.find(books.get(1002L).title));
        // a row counts its audiobook's episodes, its chapters in the store
        assertNotNull(host.find("·" + books.get(1004L).chapters.size() + "集"));
        // the list asked for (book list 2003) and no other book
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=audiozonemorebook&KEY_ACTIONID=2003");
        assertNotNull(waitFor(books.get(1002L).title));
        assertNull(host.find(books.get(1003L).title));
    }
}
