package com.qq.reader.module.kapai;

import android.view.View;

import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertNotNull;

/**
 * The collectible card jobs, from the program's start: the card overview opened by its page name
 * shows the series of cards and how many the user holds.
 */
@RunWith(RobolectricTestRunner.class)
public class KapaiJobTest {

    private static final String OVERVIEW = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity";

    private StandInServer server;
    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        for (int i = 0; i < 600; i++) {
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
    public void overviewShowsTheSeriesOfTheUsersCards() throws Exception {
        host.openActivity(OVERVIEW, "KEY_JUMP_PAGENAME=kapaimain&kapai_interviewee_id=10001");
        assertNotNull(waitFor("Harbour crew"));
        assertNotNull(host.find("尚未获得卡牌"));
    }
}
