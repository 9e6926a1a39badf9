package com.qq.reader.module.usercenter;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.usercenter.activity.ProfileGrowLevelActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The grow level screen (ProfileGrowLevelActivity, opened as the start command opens it: nothing in
 * the tree opens it): its tab shows the reader's level and stars from the stand-in's user/gradeinfo,
 * the coins read so far and the coins to the next level.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowLevelJobTest {

    private ProgramHost host;
    private Store.User reader;

    @Before
    public void setUp() throws Exception {
        reader = StandInServer.shared().getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 1800);
    }

    @Test
    public void theGrowLevelTabShowsTheReadersLevelAndTheGapToTheNext() throws Exception {
        reader.coins = 245;
        host.openActivity(ProfileGrowLevelActivity.class.getName(), null);
        assertTrue(host.current() instanceof ProfileGrowLevelActivity);
        // 245 coins: level 3, and 45 past it two stars more than the first
        assertNotNull(waitFor("三阶三星"));
        assertNotNull(host.find("245"));
        assertNotNull(host.find("55"));
        assertEquals(View.VISIBLE, host.find("user_grade_body").getVisibility());
        // the level's privileges stand in a row in their order: a tap on the second opens its detail
        host.tap("privilege_icon#2");
        assertEquals("3阶特权2", ((TextView) host.find("user_privilege_name")).getText().toString());
        host.back();
        // the title of a level beside the reader's, not yet reached, shows that level's privileges
        host.tap("四阶");
        assertNotNull(host.find("4阶特权1"));
    }
}
