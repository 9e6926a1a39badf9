package com.qq.reader.module.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The VIP card faces (page vipcardface: VipCardFacePage in NativeCommonFragmentOfVipCardFace, opened
 * as the start command opens it: nothing in the tree opens it). The user centre tab fetches the
 * reader's profile (club type, card state); a VIP reader puts a face on (user/cardface/dresson), a
 * reader who is none is offered membership instead.
 */
@RunWith(RobolectricTestRunner.class)
public class VipCardFaceJobTest {

    private ProgramHost host;
    private Store.User reader;

    @Before
    public void setUp() throws Exception {
        reader = StandInServer.shared().getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 600);
    }

    /** the user centre tab, which fetches the profile that tells the reader's club type */
    private void openFacesAs(int vipType) throws Exception {
        reader.vipType = vipType;
        host.tap("我的");
        Context app = ReaderApplication.getApplicationImp();
        for (int i = 0; i < 200 && LoginManager.getLoginState().getClubType(app) != vipType; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(vipType, LoginManager.getLoginState().getClubType(app));
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=vipcardface");
        assertNotNull(waitFor("春日书页"));
        // the page's own title bar stands alone: the screen's is hidden
        assertTrue(host.find("profile_header_left_back#2") == null);
    }

    @Test
    public void aVipReaderPutsOnAFaceAndTheDefaultCardIsNoLongerInUse() throws Exception {
        openFacesAs(1);
        assertNotNull(host.find("系统默认"));
        assertNotNull(host.find("使用中"));
        assertNotNull(host.find("立即获得"));
        host.tap("立即使用");
        for (int i = 0; i < 200 && reader.cardFace != 1; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(1, reader.cardFace);
        assertNotNull(waitFor("恢复默认"));
    }

    @Test
    public void aReaderWhoIsNoVipIsOfferedMembershipAndWearsNothing() throws Exception {
        openFacesAs(0);
        assertTrue(host.find("系统默认") == null);
        host.tap("立即使用");
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("开通会员，即可使用", ((TextView) dialog.findViewById(com.qq.reader.R.id.tv_card_face_name)).getText().toString());
        assertEquals(0, reader.cardFace);
    }
}
