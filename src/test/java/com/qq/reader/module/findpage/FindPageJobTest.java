/*
 * Drives the find page from launch: each test adds comments to the shared StandInServer's store,
 * launches through ProgramHost, opens NativeBookStoreTwoLevelActivity with
 * KEY_JUMP_PAGENAME=Find_HomePage and hunts for cards with findInList. The first test also polls
 * FindPageStreamDao until the shown comment is stored, then follows its book bar. The others check
 * four things: a refused agree is undone, a second opening shows the marker row, an expired
 * findpage ad leaves the stream showing, and the clubs card's more link opens
 * FindPageBookCommentSquareActivity.
 */
package com.qq.reader.module.findpage;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.findpage.activity.FindPageBookCommentSquareActivity;
import com.qq.reader.module.findpage.model.FindPageCardItem;
import com.qq.reader.module.findpage.storage.FindPageStreamDao;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.Store;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the find page ("Find_HomePage" in a two-level screen; nothing in the tree opens it) shows the
 * discovery stream of the stand-in: its entrances, the most commented books' clubs and the newest
 * comments; the stream is kept in the find page's database. Its clubs card's "more" opens the book
 * comment square, under its one title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPageJobTest {

    @Test
    public void findPageShowsTheStreamAndKeepsIt() throws Exception {
        StandInServer server = StandInServer.shared();
        // The returned Comment's id is kept to match against the card ids stored in the find
        // page's database below.
        Store.Comment comment = server.getStore().addComment(1001, 10001, "Found on the find page", 0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();

        Activity screen = host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=Find_HomePage");
        assertTrue(screen instanceof NativeBookStoreTwoLevelActivity);
        assertNotNull(findInList(host, "热门书圈"));
        View card = findInList(host, "Found on the find page");
        assertNotNull(card);

        boolean kept = false;
        // Saving the stream is waited for rather than assumed. This polls up to 100 rounds with 50
        // ms sleeps, about 5 s, and stops as soon as any loaded card's id equals the comment's id;
        // kept is OR-ed, so one match holds.
        for (int i = 0; i < 100 && !kept; i++) {
            for (FindPageCardItem item : FindPageStreamDao.getInstance().loadCards(true, null, 0)) {
                kept |= String.valueOf(comment.id).equals(item.getCardId());
            }
            Thread.sleep(50);
        }
        assertTrue(kept);

        // the comment's book bar names its book and opens the book's detail
        while (card.findViewById(R.id.ll_origin_book_info) == null) {
            // The found view is the comment text itself; climbing parents stops at the first
            // ancestor whose subtree holds the book bar, which is the comment's row.
            card = (View) card.getParent();
        }
        View bar = card.findViewById(R.id.ll_origin_book_info);
        // Bars on both sides match the title as one whole text of the bar, not as part of a longer
        // text.
        assertTrue(ProgramHost.texts(bar).contains("|The Lighthouse Keeper|"));
        bar.performClick();
        // A text of the book's detail screen, opened by the bar's click, is waited for with a
        // budget of 200.
        assertNotNull(host.waitFor("Letters", 200));
    }

    /** an agree the server refuses (the reader had agreed elsewhere) is taken back, count and all */
    @Test
    public void aRefusedAgreeTakesItsCountBack() throws Exception {
        StandInServer server = StandInServer.shared();
        Store.Comment comment = server.getStore().addComment(1001, 10001, "Agreed on another phone", 0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        // loginByPhone returns the user's id as a string; it is parsed so it can go into the
        // comment's agreedBy.
        long uid = Long.parseLong(ProgramHost.loginByPhone());

        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=Find_HomePage");
        View card = findInList(host, "Agreed on another phone");
        assertNotNull(card);
        while (card.findViewById(R.id.agree_clicklayout) == null) {
            card = (View) card.getParent();
        }
        // The server is told this user already agreed before the click, so it refuses the agree
        // while the card still shows the comment as not agreed.
        comment.agreedBy.add(uid);
        card.findViewById(R.id.agree_clicklayout).performClick();
        TextView agree = (TextView) card.findViewById(R.id.agree);
        // The count rises at once on the click, before the server answers.
        assertEquals("1", agree.getText().toString());
        // Up to 100 rounds of settle plus 50 ms wait for the refusal to arrive and for the text to
        // drop from "1" back to the label shown with no count.
        for (int i = 0; i < 100 && !"赞".equals(agree.getText().toString()); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals("赞", agree.getText().toString());
    }

    @Test
    public void theSecondOpeningShowsTheKeptStreamUnderTheMarker() throws Exception {
        StandInServer.shared().getStore().addComment(1001, 10001, "Kept for the next visit", 0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=Find_HomePage");
        assertNotNull(findInList(host, "Kept for the next visit"));
        // Going back closes the first screen; the second opening then shows the kept stream, with
        // the marker row.
        host.back();
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=Find_HomePage");
        assertNotNull(findInList(host, "上次浏览到这里，点此刷新"));
    }

    /** the find page's only ad has run out: its ad strip comes without ads, and the stream still shows */
    @Test
    public void anAdStripWithNoAdsStillShowsTheStream() throws Exception {
        StandInServer server = StandInServer.shared();
        server.getStore().addComment(1001, 10001, "Shown past an ended ad", 0);
        Store.Adv ended = new Store.Adv();
        ended.position = "findpage";
        // An expireDate one minute in the past makes this findpage ad expired, so the ad strip
        // comes back with no ads.
        ended.expireDate = System.currentTimeMillis() - 60000;
        server.getStore().advs.add(ended);
        try {
            ProgramHost host = new ProgramHost(new File("target/screens"));
            host.launch();
            host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=Find_HomePage");
            assertNotNull(findInList(host, "Shown past an ended ad"));
        } finally {
            // Removed in finally because every test shares one store through
            // StandInServer.shared(), so this ad would otherwise stay in the ad list for later
            // tests.
            server.getStore().advs.remove(ended);
        }
    }

    @Test
    public void theClubsCardOpensTheBookCommentSquare() throws Exception {
        StandInServer server = StandInServer.shared();
        // Comments on books 1002, 1003 and 1004 add more books to the commented books the clubs
        // card draws on.
        for (long bid : new long[]{1002, 1003, 1004}) {
            server.getStore().addComment(bid, 10001, "On the shelf of " + bid, 0);
        }
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=Find_HomePage");

        View more = findInList(host, "查看更多");
        assertNotNull(more);
        more.performClick();
        // settle returns the activity current after the click, here the one that the more link
        // started.
        Activity square = host.settle();
        assertTrue(square instanceof FindPageBookCommentSquareActivity);
        assertNotNull(host.find("书架热评区"));
        assertNull(host.find("profile_header_left_back"));
    }

    /** waits for the list's cards, then brings each row into view until one shows the text */
    static View findInList(ProgramHost host, String text) throws Exception {
        // Each of up to 100 rounds walks every row of list_layout, selecting and settling each so
        // it is drawn, and returns as soon as the text is found. The list is null until the page
        // loads, in which case the walk is skipped. Between rounds it settles and sleeps 50 ms;
        // after all rounds it returns null, which the callers assert against.
        for (int i = 0; i < 100; i++) {
            ListView list = (ListView) host.find("list_layout");
            for (int p = 0; list != null && p < list.getCount(); p++) {
                list.setSelection(p);
                host.settle();
                if (host.find(text) != null) {
                    return host.find(text);
                }
            }
            host.settle();
            Thread.sleep(50);
        }
        return null;
    }
}
