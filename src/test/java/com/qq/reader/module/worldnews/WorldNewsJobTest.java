/*
 * Puts one reward into the shared server's world news, opens the world message list through
 * JumpUtil and polls until the reward's row shows, then polls WorldNewsDao until a stored model
 * carries the same message id. Both polls run at most 100 rounds of 50 ms, and only the assertions
 * after them fail.
 */
package com.qq.reader.module.worldnews;

import android.app.Activity;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.worldnews.controller.WorldNewsDao;
import com.qq.reader.module.worldnews.model.WorldNewsModel;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.WorldNewsFamily;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the world message list (JumpUtil.openWorldNewsPage, which a world message of the message
 * centre calls) shows the rewards that the stand-in's world news holds, newest first, and keeps them
 * in the world news database.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldNewsJobTest {

    @Test
    public void worldMessageListShowsTheRewardsAndKeepsThem() throws Exception {
        StandInServer server = StandInServer.shared();
        WorldNewsFamily.News news = server.worldNews.add(1001, 10001, 520, System.currentTimeMillis());
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();

        JumpUtil.openWorldNewsPage(host.current(), 0, null);
        Activity screen = host.settle();
        assertTrue(screen instanceof NativeBookStoreTwoLevelActivity);
        // The expected row joins user 10001's nick, book 1001's title and the 520 coins given to
        // add, so the row's text depends on those three arguments.
        String text = server.getStore().user(10001).nick + " 打赏《" + server.getStore().books.get(1001L).title + "》520书币>>";
        for (int i = 0; i < 100 && host.find(text) == null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertNotNull(host.find(text));

        // kept is OR-ed over every stored model each round, so one model with the news item's mid
        // is enough; the outer loop stops as soon as it is true.
        boolean kept = false;
        for (int i = 0; i < 100 && !kept; i++) {
            for (WorldNewsModel model : WorldNewsDao.getInstance().queryAll()) {
                kept |= model.getMessageId() == news.mid;
            }
            Thread.sleep(50);
        }
        assertTrue(kept);
    }
}
