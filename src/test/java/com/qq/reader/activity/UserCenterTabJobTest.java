package com.qq.reader.activity;

import android.content.Context;
import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The user centre tab, from the program's start: for a logged-in reader it shows the reader's page
 * from the stand-in (name, items, account), and after the reader logs out in its settings, the
 * logged-out page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        Context app = ReaderApplication.getApplicationImp();
        LoginDefine.setLoginType(app, 51);
        LoginDefine.setYwGuid(app, "800000000077");
        LoginDefine.setYwKey(app, "key77");
        LoginDefine.setUserNick(app, "user800000000077");
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        for (int i = 0; i < 200; i++) {
            host.settle();
            View view = host.find(idOrText);
            if (view != null && view.isShown()) {
                return view;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theTabShowsTheReadersPageAndTheLoggedOutPageAfterLogout() throws Exception {
        host.tap("我的");
        assertTrue(((MainActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("usercenter_tab") instanceof UserCenterFragment);
        assertNotNull(waitFor("user800000000077"));
        assertNotNull(waitFor("浏览历史"));

        host.tap("setting_btn");
        assertTrue(host.current() instanceof ProfileSettingActivity);
        host.tap("退出登录");
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(host.current() instanceof MainActivity);
        assertNotNull(waitFor("unlogin_tip"));
    }
}
