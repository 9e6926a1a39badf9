package com.qq.reader.module.qmessage;

import android.app.Activity;

import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.qmessage.data.MessageDataManager;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.WorldNewsFamily;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: a message card (WorldMessageCard in the world message list) opened by a tap is marked read
 * (MessageSetReadTask, kept by MessageDataManager) and opens the rewarded book.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReadJobTest {

    @Test
    public void openedMessageIsMarkedRead() throws Exception {
        StandInServer server = StandInServer.shared();
        WorldNewsFamily.News news = server.worldNews.add(1002, 10001, 88, System.currentTimeMillis());
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        assertFalse(MessageDataManager.getInstance().isRead(news.mid));

        JumpUtil.openWorldNewsPage(host.current(), 0, null);
        host.settle();
        String text = server.getStore().user(10001).nick + " 打赏《" + server.getStore().books.get(1002L).title + "》88书币>>";
        for (int i = 0; i < 100 && host.find(text) == null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        Activity book = host.tap(text);
        for (int i = 0; i < 100 && !MessageDataManager.getInstance().isRead(news.mid); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(MessageDataManager.getInstance().isRead(news.mid));
        assertTrue(book instanceof ReaderPageActivity);
    }
}
