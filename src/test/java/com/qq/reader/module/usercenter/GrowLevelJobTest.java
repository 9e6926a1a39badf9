package com.qq.reader.module.usercenter;

import android.content.Context;
import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginDefine;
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

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        Context app = ReaderApplication.getApplicationImp();
        LoginDefine.setLoginType(app, 51);
        LoginDefine.setYwGuid(app, "10001");
        LoginDefine.setYwKey(app, "key77");
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 1800);
    }

    @Test
    public void theGrowLevelTabShowsTheReadersLevelAndTheGapToTheNext() throws Exception {
        Store.User reader = StandInServer.shared().getStore().user(10001L);
        int coins = reader.coins;
        reader.coins = 245;
        try {
            host.openActivity(ProfileGrowLevelActivity.class.getName(), null);
            assertTrue(host.current() instanceof ProfileGrowLevelActivity);
            // 245 coins: level 3, and 45 past it two stars more than the first
            assertNotNull(waitFor("三阶三星"));
            assertNotNull(host.find("245"));
            assertNotNull(host.find("55"));
            assertEquals(View.VISIBLE, host.find("user_grade_body").getVisibility());
        } finally {
            reader.coins = coins;
        }
    }
}
