package com.qq.reader.module.sns.reply;

import android.app.Activity;
import android.widget.ListView;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageAutoSaveStateFragment;
import com.qq.reader.module.sns.reply.page.ChapterCommentPage;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import server.SocialFamily;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: a chapter's comments show its hot replies and its replies by floor; the reader agrees with a
 * reply and posts one from the reply box, which the stand-in keeps and the list shows once, in the place of the one shown while
 * sending; "all hot"
 * (MoreCard, through JumpUtil) opens the hot comments alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterCommentJobTest {

    private StandInServer server;
    private ProgramHost host;

    private long reader;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
        reader = Long.parseLong(ProgramHost.loginByPhone());
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private void shown(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.find(text) != null;
            }
        });
    }

    /** scrolls the list row by row until a row shows the text */
    private void shownInList(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) host.find("list_layout");
                for (int i = 0; i < list.getCount() && host.find(text) == null; i++) {
                    list.setSelection(i);
                    host.settle();
                }
                return host.find(text) != null;
            }
        });
    }

    private int rowsShowing(String text) {
        ListView list = (ListView) host.find("list_layout");
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ProgramHost.texts(list.getAdapter().getView(i, null, list)).contains("|" + text + "|")) {
                rows++;
            }
        }
        return rows;
    }

    private SocialFamily.ChapterReply reply(String content) {
        for (SocialFamily.ChapterReply r : server.social.chapterReplies) {
            if (r.content.equals(content)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void chapterCommentsShowAgreeAndTakeAReply() throws Exception {
        String extras = "KEY_JUMP_PAGENAME=chaptercomment&URL_BUILD_PERE_BOOK_ID=l:1001&URL_BUILD_PERE_CHAPTER_UUID=l:5001"
                + "&URL_BUILD_PERE_CHAPTER_ID=i:1&CTYPE=i:7&LOCAL_STORE_IN_TITLE=本章想法";
        Activity page = host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), extras);
        shown("热门想法");
        shown("The storm scene gave me chills.");
        assertNotNull(host.find("本章想法"));
        // the page's own title bar stands alone: the screen's is hidden (ReplyPage.isTitleBarVisible)
        assertNull(host.find("本章想法#2"));
        // the author's talk after the replies leaves the last listed reply as the next page's cursor
        ChapterCommentPage held = (ChapterCommentPage) ((NativePageAutoSaveStateFragment) ((NativeBookStoreTwoLevelActivity) page).getCurrentFragment()).mHoldPage;
        assertEquals(String.valueOf(reply("The storm scene gave me chills.").id), held.getLastSignal());
        host.tap("ll_agree_layout");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply("The storm scene gave me chills.").agreedBy.contains(reader);
            }
        });
        shownInList("Waiting for the next chapter!");

        host.type("reply_edit", "The ending surprised me");
        host.tap("reply_send");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply("The ending surprised me") != null;
            }
        });
        assertEquals(reader, reply("The ending surprised me").uid);
        assertEquals(4, reply("The ending surprised me").floor);
        shownInList("The ending surprised me");
        // the server's reply takes the place of the one shown while sending: one row, the count one up
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowsShowing("The ending surprised me") == 1 && rowsShowing("(4)") == 1;
            }
        });
        host.snapshot("chapter-comments");

        // a reply to a listed reply keeps whom it answers: the page, opened again, shows it
        shownInList("I did not expect the gardener to return.");
        host.tap("I did not expect the gardener to return.");
        host.tap("回复");
        host.type("reply_edit", "Me neither");
        host.tap("reply_send");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply("Me neither") != null;
            }
        });
        host.back();
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), extras);
        shownInList("回复user10003: Me neither");
    }
}
