package com.qq.reader.module.sns.fansclub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.module.sns.bookcomment.activity.BookCommentEditActivity;
import com.qq.reader.module.sns.fansclub.activity.FansRankActivity;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.start.ProgramHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a book's fans club, opened by its qurl, shows the book's comments in its feed tab; the
 * reader signs in once a day and posts a comment from the comment box, which the stand-in keeps
 * and the feed then shows; its fans tab then names the reader with the fans value earned. Its gift
 * list (a qurl) shows the club's gifts, a gift's detail exchanges it for the reader's fans value and
 * uses it; its fans ranking (a qurl) ranks the fans by their fans value, and its activity record (a
 * qurl) lists what the reader earned.
 */
@RunWith(RobolectricTestRunner.class)
public class FansClubJobTest {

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

    private View shown(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.find(text) != null;
            }
        });
        return host.find(text);
    }

    @Test
    public void clubShowsTheFeedSignsInAndPostsAComment() throws Exception {
        final Activity club = host.openQurl("uniteqqgreader://nativepage/fansclub/main?bid=1001&title=Book");
        assertTrue(club instanceof NativeBookstoreFansClubActivity);
        assertNotNull(shown("The second chapter is the best one."));

        host.tap("sign_button");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.social.signIns.size() == 1;
            }
        });
        // the sign-in dialog: the reader's place today and the days around it (no sign-in yesterday);
        // read from the dialog itself, which closes after 3 s
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                android.app.Dialog signed = ShadowDialog.getLatestDialog();
                return signed != null && ProgramHost.texts(signed.getWindow().getDecorView()).contains("|今日第1名|");
            }
        });
        View signed = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("+0", ((android.widget.TextView) signed.findViewById(com.qq.reader.R.id.value1)).getText().toString());
        assertEquals("今天", ((android.widget.TextView) signed.findViewById(com.qq.reader.R.id.date2)).getText().toString());
        assertEquals("+10", ((android.widget.TextView) signed.findViewById(com.qq.reader.R.id.value2)).getText().toString());

        club.findViewById(com.qq.reader.R.id.fansclub_submit).performClick();
        ShadowActivity.IntentForResult toBox = shadowOf(club).getNextStartedActivityForResult();
        assertEquals(BookCommentEditActivity.class.getName(), toBox.intent.getComponent().getClassName());
        assertEquals(BookCommentEditActivity.REQUEST_COMMENT, toBox.requestCode);
        Activity box = host.settle();
        host.type("comment_edit", "A fine book for a long night");
        host.tap("comment_send");
        assertTrue(box.isFinishing());

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<JSONObject> bodies = server.social.posts.get(1001L);
                return bodies != null && !bodies.isEmpty();
            }
        });
        assertEquals("A fine book for a long night", server.social.posts.get(1001L).get(0).optString("content"));
        host.scroll("A fine book for a long night");

        // the club's fans tab, opened again, ranks the reader by the week's fans value: 10 the sign-in, 10 the comment
        host.back();
        host.openQurl("uniteqqgreader://nativepage/fansclub/main?bid=1001&title=Book");
        host.tap("粉丝");
        assertNotNull(shown(server.getStore().user(reader).nick));
        // signed in today: the club offers its tasks, not the sign-in again
        assertEquals("任务", ((android.widget.TextView) host.find("sign_button")).getText().toString());
        // the reader's week rank shows after its label (我的周排名：), not squeezed to no height
        assertTrue(host.find("intro_value").getHeight() > 0);
        host.scroll("20活跃点");
    }

    @Test
    public void giftListOpensAGiftThatTheReaderExchangesForFansValueAndUses() throws Exception {
        server.getStore().addComment(1097, reader, "Ten fans value.", 0);
        Activity list = host.openQurl("uniteqqgreader://nativepage/fansclub/giftList?bid=1097");
        assertNotNull(shown("Lighthouse sticker"));
        // the list's own title bar names it
        assertNotNull(host.find("粉丝礼物"));
        // the grid heads each kind of gift (its header rows hold them), under the reader's fans value
        // (10, the comment's)
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) list.findViewById(com.qq.reader.R.id.list_layout);
        String heads = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getHeaderAt(i) != null) {
                heads += ProgramHost.texts(grid.getHeaderAt(i));
            }
        }
        assertTrue(heads, heads.startsWith("|可用活跃点：||10|") && heads.contains("|贴纸|"));
        host.tap("img_cover_mask");
        assertNotNull(shown("A sticker for your comments"));
        // the gift's name heads the detail once: its page's own title bar, the screen's hidden
        assertNull(host.find("profile_header_title#2"));
        host.tap("btn_submit");
        assertNotNull(shown("使用"));
        host.tap("btn_submit");
        assertNotNull(shown("使用中"));
        host.back();
        // the list, shown again, asks again: the sticker is in use there too
        assertNotNull(shown("使用中"));

        // the reader's 10 fans value went on the sticker: the nickname (50) is refused, and the
        // dialog sends the reader to the club's tasks
        ShadowDialog.reset();
        host.scroll("Keeper of the light");
        ViewGroup gifts = (ViewGroup) list.findViewById(com.qq.reader.R.id.list_layout);
        for (int i = 0; i < gifts.getChildCount(); i++) {
            if (ProgramHost.texts(gifts.getChildAt(i)).contains("|Keeper of the light|")) {
                gifts.getChildAt(i).findViewById(com.qq.reader.R.id.tv_submit).performClick();
            }
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        host.tap("去做任务");
        assertNotNull(shown("活跃点记录"));
        // the tasks page's own title bar stands alone: the screen's is hidden
        assertNull(host.find("profile_header_left_back#2"));
    }

    @Test
    public void fansRankingRanksTheClubsFansByTheirFansValue() throws Exception {
        server.getStore().addComment(1099, 10002, "First!", 0);
        server.getStore().addComment(1099, 10003, "Second.", 0);
        server.getStore().addComment(1099, 10002, "Again.", 0);
        host.openQurl("uniteqqgreader://nativepage/fansclub/fansRankList?bid=1099");
        assertNotNull(shown("user10002"));
        assertEquals("20活跃点", ((android.widget.TextView) host.find("tv_amount_1")).getText().toString());
        assertEquals("user10003", ((android.widget.TextView) host.find("tv_name_2")).getText().toString());
    }

    @Test
    public void headersFansCountOpensTheFansListWhichAlsoShowsAFailedLoad() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/fansclub/main?bid=1001&title=Book");
        assertNotNull(shown("The second chapter is the best one."));
        host.tap("scroll_header_fanscount_layout");
        assertTrue(host.current() instanceof FansRankActivity);
        assertNotNull(shown("reader"));
        assertEquals("10活跃点", ((android.widget.TextView) host.find("tv_amount_1")).getText().toString());
        host.back();
        // with the server gone the list opens on its failed state
        int port = server.getPort();
        server.stop();
        try {
            host.tap("scroll_header_fanscount_layout");
            assertNotNull(shown("loading_failed_layout"));
        } finally {
            server.start(port);
        }
    }

    @Test
    public void activityRecordListsTheFansValueTheReaderEarned() throws Exception {
        // nothing earned in a club: the record says so
        host.openQurl("uniteqqgreader://nativepage/fansclub/fansRecord?bid=1096");
        assertNotNull(shown("还没有获得活跃点"));
        host.back();
        server.getStore().addComment(1098, reader, "Noted.", 0);
        host.openQurl("uniteqqgreader://nativepage/fansclub/fansRecord?bid=1098");
        assertNotNull(shown("评论"));
        assertEquals("10", ((android.widget.TextView) host.find("tv_fans_record_list_item_fans_count")).getText().toString());
    }
}
