package com.qq.reader.module.findpage;

import android.app.Activity;
import android.widget.ListView;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.findpage.model.FindPageCardItem;
import com.qq.reader.module.findpage.storage.FindPageStreamDao;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.Store;
import server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the find page ("Find_HomePage" in a two-level screen; nothing in the tree opens it) shows the
 * discovery stream of the stand-in: its entrances, the most commented books' clubs and the newest
 * comments; the stream is kept in the find page's database.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPageJobTest {

    @Test
    public void findPageShowsTheStreamAndKeepsIt() throws Exception {
        StandInServer server = StandInServer.shared();
        Store.Comment comment = server.getStore().addComment(1001, 10001, "Found on the find page", 0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();

        Activity screen = host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=Find_HomePage");
        assertTrue(screen instanceof NativeBookStoreTwoLevelActivity);
        for (int i = 0; i < 100 && host.find("Found on the find page") == null; i++) {
            ListView list = (ListView) host.find("list_layout");
            list.setSelection(list.getCount() - 1);
            host.settle();
            Thread.sleep(50);
        }
        assertNotNull(host.find("Found on the find page"));
        assertNotNull(host.find("热门书圈"));

        boolean kept = false;
        for (int i = 0; i < 100 && !kept; i++) {
            for (FindPageCardItem item : FindPageStreamDao.getInstance().loadCards(true, null, 0)) {
                kept |= String.valueOf(comment.id).equals(item.getCardId());
            }
            Thread.sleep(50);
        }
        assertTrue(kept);
    }
}
