package com.qq.reader.module.topiccomment;

import android.app.Activity;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: a topic's detail (JumpUtil.openTopicDetail, as a topic's tag in a comment opens it) shows
 * the topic's header and the comments posted into the topic, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailJobTest {

    @Test
    public void topicShowsItsComments() throws Exception {
        StandInServer.shared().getStore().addComment(701, 10002, "The gardener was the villain all along", 0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();

        JumpUtil.openTopicDetail(host.current(), "Favourite villain", "701", 0, null);
        Activity topic = host.settle();
        assertTrue(topic instanceof NativeBookStoreTwoLevelActivity);
        for (int i = 0; i < 100 && host.find("The gardener was the villain all along") == null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        if (host.find("The gardener was the villain all along") == null) System.out.println(host.describe());
        assertNotNull(host.find("The gardener was the villain all along"));
        // one title bar: the topic's own, the screen's hidden
        assertNull(host.find("profile_header_left_back#2"));
        assertNull(host.find(host.app().getString(R.string.bookclub_none_reply)));
    }

    /**
     * A topic nobody has written into ends its list with the footer's empty state, its "no reply"
     * text (TopicDetailPage.noClubCards: the header is there, no comment card).
     */
    @Test
    public void aTopicWithoutCommentsSaysSo() throws Exception {
        StandInServer.shared();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();

        JumpUtil.openTopicDetail(host.current(), "Rainy day reads", "702", 0, null);
        assertNotNull(host.waitFor(host.app().getString(R.string.bookclub_none_reply), 100));
        assertNotNull(host.find("topic_name"));
    }
}
