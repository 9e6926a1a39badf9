package com.qq.reader.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.charge.NativeBookStoreMonthlyChargeAcitivty;
import com.qq.reader.module.usercenter.activity.UserFollowListActivity;
import com.qq.reader.start.ProgramHost;
import com.qq.reader.view.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The user centre tab, from the program's start: for a logged-in reader it shows the reader's page
 * from the stand-in (name, items, account), its 开通会员 opens the monthly charge screen and its 充值
 * is answered unpaid, and after the reader logs out in its settings, the
 * logged-out page; its follow list shows whom the reader follows, and the reader unfollows there; a
 * name changed in the profile editor is the name the tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabJobTest {

    private ProgramHost host;
    private Store.User reader;

    @Before
    public void setUp() throws Exception {
        reader = StandInServer.shared().getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 200);
    }

    @Test
    public void theTabShowsTheReadersPageAndTheLoggedOutPageAfterLogout() throws Exception {
        reader.coupons = 30;
        reader.readBooks.add(1001L);
        host.tap("我的");
        assertTrue(((MainActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("usercenter_tab") instanceof UserCenterFragment);
        assertNotNull(waitFor(reader.nick));
        assertEquals("1", ((TextView) host.find("read_book_count")).getText().toString());
        // the reader's coupons show as 书券 beside the coins
        assertEquals(reader.coins + "书币 + 30书券", ((TextView) host.find("account_balance_info")).getText().toString());
        // the reader's month tickets, whose page a tap opens on the web screen
        assertEquals(String.valueOf(reader.monthTickets), ((TextView) host.find("profile_account_leftMonthTicket")).getText().toString());
        host.tap("profile_account_leftMonthTicket_container");
        assertTrue(host.current() instanceof WebBrowserForContents);
        assertEquals(com.qq.reader.appconfig.AppConfig.ReaderUrls.monthTicketUrl,
                host.current().getIntent().getStringExtra("com.qq.reader.WebContent"));
        host.back();

        // 开通会员 opens the monthly charge screen; 充值 goes to billing, which answers unpaid
        host.tap("open_vip_btn");
        assertTrue(host.current() instanceof NativeBookStoreMonthlyChargeAcitivty);
        assertEquals("开通会员", ((TextView) host.find("profile_header_title")).getText().toString());
        host.back();
        host.tap("account_charge");
        assertEquals("未完成充值", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());

        host.scroll("浏览历史");
        host.tap("setting_btn");
        assertTrue(host.current() instanceof ProfileSettingActivity);
        host.tap("退出登录");
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(host.current() instanceof MainActivity);
        host.scroll("unlogin_tip");
    }

    @Test
    public void aNameChangedInTheEditorShowsOnTheTab() throws Exception {
        host.tap("我的");
        assertNotNull(waitFor(reader.nick));
        host.tap("user_layout");
        assertTrue(host.current() instanceof UserInfoEditorActivity);
        host.tap("user_name_container");
        host.type("user_center_sign_et", "夜读人");
        host.tap("user_center_sign_commit");
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals("夜读人", reader.nick);
        host.back();
        assertTrue(host.current() instanceof MainActivity);
        assertEquals("夜读人", ((TextView) waitFor("user_center_username_tv")).getText().toString());
    }

    @Test
    public void theFollowListShowsWhomTheReaderFollowsAndUnfollows() throws Exception {
        Store store = StandInServer.shared().getStore();
        Store.User friend = store.user(500L);
        reader.follows.add(500L);
        friend.follows.add(reader.uid);

        host.tap("我的");
        assertNotNull(waitFor(reader.nick));
        host.scroll("关注");
        host.tap("关注");
        assertTrue(host.current() instanceof UserFollowListActivity);
        assertNotNull(waitFor("user500"));
        // the friend follows the reader too: the button shows both follow
        assertTrue(host.find("img_focus").isShown());

        host.tap("follow_item_ll");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && reader.follows.contains(500L); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertFalse(reader.follows.contains(500L));
        for (int i = 0; i < 100 && host.find("img_focus") != null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(host.current().getString(R.string.follow), ((TextView) host.find("follow_item_tv")).getText().toString());
    }
}
