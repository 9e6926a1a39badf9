package com.qq.reader.module.qmessage;

import com.qq.reader.module.qmessage.data.MessageDataManager;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the user centre's message centre lists the replies to the reader's comments (the stand-in's
 * message/list); opening one marks it read and opens the club of its book.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    @Test
    public void aReplyToTheReadersCommentShowsAndOpensItsClub() throws Exception {
        Store store = StandInServer.shared().getStore();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        Store.Comment mine = store.addComment(1003, Long.parseLong(ProgramHost.loginByPhone()), "The ferryman knows everyone.", 0);
        Store.Comment reply = store.addComment(1003, 10002, "He knew my grandmother too.", mine.id);

        host.openActivity("com.qq.reader.module.qmessage.MessageActivity", null);
        assertNotNull(host.waitFor("He knew my grandmother too.", 100));
        assertNotNull(host.find("The ferryman knows everyone."));
        assertFalse(MessageDataManager.getInstance().isRead(reply.id));

        host.tap("He knew my grandmother too.");
        for (int i = 0; i < 100 && !MessageDataManager.getInstance().isRead(reply.id); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(MessageDataManager.getInstance().isRead(reply.id));
        assertTrue(host.current() instanceof NativeBookstoreFansClubActivity);
    }
}
