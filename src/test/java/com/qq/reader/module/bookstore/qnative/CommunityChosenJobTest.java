/*
 * Boots the program against the shared StandInServer, opens NativeBookStoreTwoLevelActivity on the
 * communitychosen page name, waits for a club comment's text and checks that tapping it leads to
 * the fans club activity.
 */
package com.qq.reader.module.bookstore.qnative;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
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
 * Job: the community's chosen posts list the clubs' comments under their books' titles, a post
 * opening its book's club.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityChosenJobTest {

    @Test
    public void aChosenPostOpensItsClub() throws Exception {
        // StandInServer.shared() is touched before the host launches, so the program's first
        // requests find the shared server.
        StandInServer.shared();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=communitychosen");
        assertNotNull(host.waitFor("The second chapter is the best one.", 200));
        // The value tap returns is checked as the activity the tap opened, so the post must open
        // its book's club screen.
        assertTrue(host.tap("The second chapter is the best one.") instanceof NativeBookstoreFansClubActivity);
    }
}
