package com.qq.reader.module.sns.bookcomment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.qq.reader.R;

import com.qq.reader.activity.CommentSquareActivityRankActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.module.sns.bookcomment.activity.NewBookCommentSquareActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the comment square. Its feed tab shows the newest comments of all books (the first page
 * also the entrances and the most commented books); its my-shelf tab lists the shelf's books of
 * the server with their clubs' sign-in state. Nothing in the tree opens the screen: it is started
 * with its extras, as the README's start command does. Its activity ranking lists the clubs by
 * their comments.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentSquareJobTest {

    @After
    public void tearDown() {
        MarkDbHandler.getInstance().deleteMark("/sdcard/books/keeper");
    }

    @Test
    public void feedShowsNewestCommentsAndShelfShowsItsBooks() throws Exception {
        StandInServer.shared().getStore().addComment(1002, 10002, "Square comment on the garden", 0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        MarkDbHandler.getInstance().addMark(new LocalMark("The Lighthouse Keeper", "/sdcard/books/keeper", 0, 4, true)
                .setBookId(1001), true);

        Activity square = host.openActivity(NewBookCommentSquareActivity.class.getName(),
                "KEY_JUMP_PAGENAME=bookCommentSquare&LOCAL_STORE_IN_TAB_INDEX=i:0");
        assertTrue(square instanceof NewBookCommentSquareActivity);
        waitFor(host, "名人沙龙");
        // each most commented book's row shows the stand-in's cover of the book beside its texts
        host.settle();
        ImageView cover = (ImageView) host.find("iv_book_cover");
        assertFalse(cover.getDrawable() == null || cover.getDrawable() instanceof ColorDrawable);
        int[] at = new int[2], name = new int[2];
        cover.getLocationOnScreen(at);
        square.findViewById(R.id.tv_book_name).getLocationOnScreen(name);
        assertTrue(at[0] + cover.getWidth() <= name[0] && name[1] < at[1] + cover.getHeight());
        // the entrances and the most commented books come first, then the comments, newest first
        ListView feed = (ListView) square.findViewById(R.id.list_layout);
        feed.setSelection(2);
        waitFor(host, "Square comment on the garden");
        // each comment's row shows its writer's avatar: the default head for a user the stand-in gives none
        assertNotNull(((ImageView) host.find("avatar_img")).getDrawable());

        // the my-shelf tab, tapped, lists the shelf's book in its own list
        shelfTabShows(host, square, "The Lighthouse Keeper");
    }

    @Test
    public void shelfTabOfAnEmptyShelfShowsItsEmptyPage() throws Exception {
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        MarkDbHandler.getInstance().deleteMarks(MarkDbHandler.getInstance().getAllMarks());
        Activity square = host.openActivity(NewBookCommentSquareActivity.class.getName(),
                "KEY_JUMP_PAGENAME=bookCommentSquare&LOCAL_STORE_IN_TAB_INDEX=i:0");
        shelfTabShows(host, square, square.getString(R.string.comment_square_my_shelf_empty_content));
    }

    private static void shelfTabShows(ProgramHost host, Activity square, String text) throws Exception {
        host.tap(square.getString(R.string.comment_square_second_tab));
        assertEquals(1, ((ViewPager) square.findViewById(R.id.common_tab_viewpager)).getCurrentItem());
        ListView shelf = (ListView) square.findViewById(R.id.discovery_comment_layout_list);
        for (int i = 0; i < 100 && !ProgramHost.texts(shelf).contains("|" + text + "|"); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(ProgramHost.texts(shelf), ProgramHost.texts(shelf).contains("|" + text + "|"));
    }

    @Test
    public void activityRankListsTheMostCommentedClubs() throws Exception {
        StandInServer.shared().getStore().addComment(1003, 10002, "A town worth a visit", 0);
        StandInServer.shared().getStore().addComment(1003, 10003, "The ferry chapter!", 0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();

        Activity rank = host.openActivity(CommentSquareActivityRankActivity.class.getName(), "KEY_JUMP_PAGENAME=bookCommentSquareActRank&URL_BUILD_PERE_RANK_FAVOR=i:3");
        assertTrue(rank instanceof CommentSquareActivityRankActivity);
        waitFor(host, "River Town");
    }

    @Test
    public void activityRankOpenedWithoutExtrasCloses() throws Exception {
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();

        Activity back = host.openActivity(CommentSquareActivityRankActivity.class.getName(), "");
        assertFalse(back instanceof CommentSquareActivityRankActivity);
    }

    private static void waitFor(ProgramHost host, String text) throws Exception {
        for (int i = 0; i < 100 && host.find(text) == null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        if (host.find(text) == null) System.out.println(host.describe());
        assertNotNull(text, host.find(text));
    }
}
