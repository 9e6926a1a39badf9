package com.qq.reader.module.qmessage;

import android.app.Activity;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.qmessage.data.MessageDataManager;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the user centre's message centre lists the replies to the reader's comments (the stand-in's
 * message/list): one reader posts a comment in a club, another logs in and replies to it from the
 * comment's reply bar, and once the first is back the reply shows; opening it marks it read and
 * opens the club of its book.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    @Test
    public void anotherReadersReplyToTheReadersCommentShowsAndOpensItsClub() throws Exception {
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        String phone = "13829000001";
        ProgramHost.loginByPhone(phone);
        Activity club = host.openQurl("uniteqqgreader://nativepage/fansclub/main?bid=1096&title=Book");
        club.findViewById(R.id.fansclub_submit).performClick();
        host.settle();
        host.type("comment_edit", "The ferryman knows everyone.");
        host.tap("comment_send");
        // the club's list keeps the row it showed on top; the new comment goes above it
        assertNotNull(host.scroll("The ferryman knows everyone."));
        club.finish();

        LoginManager.logoutWithMessage(null);
        ProgramHost.loginByPhone();
        host.openQurl("uniteqqgreader://nativepage/fansclub/main?bid=1096&title=Book");
        assertNotNull(host.scroll("The ferryman knows everyone."));
        host.tap("The ferryman knows everyone.");
        assertNotNull(host.waitFor("全部回复", 200));
        host.tap("comment_detail_bottom_btns_reply");
        host.type("reply_edit", "He knew my grandmother too.");
        host.tap("reply_send");
        host.scroll("He knew my grandmother too.");
        host.current().finish();

        LoginManager.logoutWithMessage(null);
        ProgramHost.loginByPhone(phone);
        host.openActivity("com.qq.reader.module.qmessage.MessageActivity", null);
        assertNotNull(host.waitFor("He knew my grandmother too.", 100));
        assertNotNull(host.find("The ferryman knows everyone."));
        Store.Comment reply = null;
        for (Store.Comment c : StandInServer.shared().getStore().commentsOf(1096)) {
            reply = "He knew my grandmother too.".equals(c.content) ? c : reply;
        }
        assertFalse(MessageDataManager.getInstance().isRead(reply.id));

        host.tap("He knew my grandmother too.");
        for (int i = 0; i < 100 && !MessageDataManager.getInstance().isRead(reply.id); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(MessageDataManager.getInstance().isRead(reply.id));
        assertTrue(host.current() instanceof NativeBookstoreFansClubActivity);
    }

    @Test
    public void aReplyWhoseSenderHasNoTitleShowsWithoutABadge() throws Exception {
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        long me = Long.parseLong(ProgramHost.loginByPhone("13829000002"));
        Store store = StandInServer.shared().getStore();
        // the replier lets no one see their interactions: the sender comes with no title (no fans badge)
        store.user(501L).priStatus = 1;
        Store.Comment mine = store.addComment(9096, me, "Where does the road end?", 0);
        store.addComment(9096, 501L, "At the old mill.", mine.id);
        host.openActivity("com.qq.reader.module.qmessage.MessageActivity", null);
        assertNotNull(host.waitFor("At the old mill.", 100));
        assertNull(host.find("iv_author_writer_dynamic"));
    }
}
