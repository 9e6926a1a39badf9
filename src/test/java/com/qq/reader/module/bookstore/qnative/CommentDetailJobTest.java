package com.qq.reader.module.bookstore.qnative;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentOfWorldNewsComment;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a comment of a book's club, tapped in the club's feed, opens with its replies and the
 * book's comments flying over it as danmaku; a reply's agree and a reply sent from a reply's 回复 reach
 * the stand-in, the latter as an answer to that reply, which shows under the comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailJobTest {

    private ProgramHost host;

    private long reader;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
        reader = Long.parseLong(ProgramHost.loginByPhone());
    }

    /** Whether the card's danmaku view, drawn now, draws a danmaku (Robolectric's canvas tells what was drawn where). */
    private static boolean drawsADanmaku(View danmakus) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(danmakus.getWidth(), danmakus.getHeight(), Bitmap.Config.ARGB_8888));
        danmakus.draw(canvas);
        return shadowOf(canvas).getDescription().contains(" at (");
    }

    /** taps the club's comment and waits until a danmaku flies over its detail */
    private void openTheCommentWithDanmaku() throws Exception {
        assertNotNull(host.waitFor("The second chapter is the best one.", 200));
        host.tap("The second chapter is the best one.");

        Activity detail = host.settle();
        assertTrue(detail instanceof NativeBookStoreTwoLevelActivity);
        assertNotNull(host.waitFor("全部回复", 200));
        assertNotNull(host.find("The second chapter is the best one."));
        // the comment's own title bar stands alone: the screen's is hidden
        assertTrue(host.find("profile_header_left_back#2") == null);
        final Fragment fragment = ((NativeBookStoreTwoLevelActivity) detail).getCurrentFragment();
        assertTrue(fragment instanceof NativePageFragmentOfWorldNewsComment);
        for (int i = 0; i < 200 && ((NativePageFragmentOfWorldNewsComment) fragment).getDanmakus() == null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(((NativePageFragmentOfWorldNewsComment) fragment).getDanmakus().size() > 0);
        // the card binds them, and as time passes they fly across it
        boolean flown = false;
        for (int i = 0; i < 10 && !flown; i++) {
            host.pass(Duration.ofMillis(500));
            ViewGroup holder = (ViewGroup) host.find("danmaku_container");
            flown = holder.getChildCount() > 0 && drawsADanmaku(holder.getChildAt(0));
        }
        assertTrue("a danmaku flies over the comment", flown);
    }

    @Test
    public void aClubCommentOpensWithDanmakuAndTakesAReply() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/fansclub/main?bid=1001&title=Book");
        // another reader's reply comes first: both rows show together
        Store store = StandInServer.shared().getStore();
        Store.Comment storm = store.addComment(1001, 10003, "The storm scene too", store.commentsOf(1001).get(0).id);
        openTheCommentWithDanmaku();

        // its agree reaches the stand-in's store
        host.scroll("ll_agree_layout");
        host.tap("ll_agree_layout");
        assertTrue(storm.agreedBy.contains(reader));

        // its 回复 opens the reply box addressed to its writer, and the reply sent answers it
        String nick = store.user(10003).nick;
        host.scroll("ll_comment_layout");
        host.tap("ll_comment_layout");
        assertEquals("回复" + nick + "：", ((TextView) host.find("reply_edit")).getHint().toString());
        host.type("reply_edit", "Agreed, the lighthouse scene");
        host.tap("reply_send");
        host.scroll("回复" + nick + ": Agreed, the lighthouse scene");
        assertNotNull(host.find("The storm scene too"));
        Store.Comment reply = null;
        for (Store.Comment c : StandInServer.shared().getStore().commentsOf(1001)) {
            if ("Agreed, the lighthouse scene".equals(c.content)) {
                reply = c;
            }
        }
        assertNotNull(reply);
        assertTrue(reply.replyTo > 0);
        assertEquals(reader, reply.uid);
        assertSame(storm, reply.replied);
    }

    /** the page draws under the status bar: its title bar's back button stands below it */
    @Test
    public void theTitleBarStandsBelowTheStatusBar() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/fansclub/main?bid=1001&title=Book");
        assertNotNull(host.waitFor("The second chapter is the best one.", 200));
        host.tap("The second chapter is the best one.");
        assertNotNull(host.waitFor("全部回复", 200));
        int[] at = new int[2];
        host.find("profile_header_left_back").getLocationOnScreen(at);
        assertTrue(at[1] >= DisplayUtils.getStatusBarHeight(host.current()));
    }

    /** a comment that is gone: its page's own message shows, no empty sheet over it */
    @Test
    public void aGoneCommentSaysSo() throws Exception {
        host.jump("openCommentDetail", "1001&999999&0&&1&20&false&0");
        assertNotNull(host.waitFor("内容不存在或已删除", 200));
        assertNull(host.find("empty_view"));
    }

    /** a comment that comes without its writer still shows its replies */
    @Test
    public void aCommentWithoutItsWriterShowsItsReplies() throws Exception {
        Store store = StandInServer.shared().getStore();
        Store.Comment comment = store.addComment(1001, 0, "A note left by nobody", 0);
        Store.Comment reply = store.addComment(1001, 10003, "Someone wrote it all the same", comment.id);
        try {
            host.jump("openCommentDetail", "1001&" + comment.id + "&0&&1&20&false&0");
            assertNotNull(host.waitFor("A note left by nobody", 200));
            host.scroll("Someone wrote it all the same");
        } finally {
            synchronized (store) {
                store.comments.remove(reply);
                store.comments.remove(comment);
            }
        }
    }

    @Test
    public void theSecondOpeningFliesTheDanmakuToo() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/fansclub/main?bid=1001&title=Book");
        openTheCommentWithDanmaku();
        host.back();
        openTheCommentWithDanmaku();
    }
}
