package com.qq.reader.module.sns.officialclub;

import android.app.Activity;
import android.view.View;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.officialclub.activity.NativeBookstoreOfficialClubActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the official supporters' club of a configured book shows its header (the club's name) and
 * the comments of the club in its feed tab. Nothing in the tree opens the screen; JumpUtil builds
 * its tabs as for a book's fans club. A reader agrees with a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialClubJobTest {

    @Test
    public void clubShowsItsNameAndItsComments() throws Exception {
        StandInServer server = StandInServer.shared();
        Store.Comment welcome = server.getStore().addComment(3, 10001, "Welcome to the salon", 0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        long reader = Long.parseLong(ProgramHost.loginByPhone());

        JumpUtil.goOfficialClub(host.current(), 3, "书友沙龙", null);
        Activity club = host.settle();
        assertTrue(club instanceof NativeBookstoreOfficialClubActivity);
        for (int i = 0; i < 100 && host.find("Welcome to the salon") == null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertNotNull(host.find("Welcome to the salon"));
        assertNotNull(host.find("书友沙龙"));
        // the header's name and count of comments stand below the title bar drawn over the header
        int[] at = new int[2];
        for (String id : new String[] {"club_name", "club_comments"}) {
            View text = host.find(id);
            assertNotNull(id, text);
            text.getLocationOnScreen(at);
            assertTrue(id + " under the title bar", at[1] >= host.find("common_titler").getBottom());
        }
        // the reader agrees with the comment, which no one had agreed with
        assertNotNull(host.find("赞"));
        host.tap("agree_clicklayout");
        for (int i = 0; i < 100 && !welcome.agreedBy.contains(reader); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(welcome.agreedBy.contains(reader));
    }
}
