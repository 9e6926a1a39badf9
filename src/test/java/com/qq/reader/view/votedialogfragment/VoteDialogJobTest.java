package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a book's vote panel opens on the tab asked for, with its reward, recommend ticket and
 * month ticket tabs; a fans club's month ticket task opens it on the month tab, where a logged-in
 * reader's vote reaches the stand-in, which spends the reader's ticket; the panel shows the book's new
 * count, and the task page, handed the result, shows the task done. With no ticket left the vote is
 * refused. A reader with no month ticket gets point items, and one spends the coins it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteDialogJobTest {

    private ProgramHost host;
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = StandInServer.shared().getStore();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void votePanelOpensOnTheAskedTab() throws Exception {
        JumpUtil.openVoteDialog(host.current(), 1001L, 1, 0, 1, null);
        host.settle();

        assertTrue(host.current() instanceof VoteChooseTabActivity);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.find("vp_votechoose_tab");
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // the recommend tab's tickets left stand after their label, as the month tab's do
        assertEquals("今日剩余：", ((VoteChooseTabActivity) host.current()).recommendFragment.tv_show_ticket_rest.getText().toString());
    }

    private Store.User reader;

    /** A logged-in reader with that many month tickets left. */
    private void loggedInWith(int tickets) throws Exception {
        reader = store.user(Long.parseLong(ProgramHost.loginByPhone()));
        reader.monthTickets = tickets;
    }

    /** The panel's month tab, once its vote info has come and its six count buttons are bound. */
    private VoteMonthFragment monthTabOf(Activity panel, final int tickets) throws Exception {
        final VoteMonthFragment month = ((VoteChooseTabActivity) panel).monthFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return month.availTicketNumber == tickets && month.recyclerview_vote_detail.getChildCount() == 6;
            }
        });
        return month;
    }

    private long monthVotesOf(long bid) {
        long sum = 0;
        for (long[] vote : store.votes) {
            sum += vote[0] == bid && vote[2] == 2 ? vote[3] : 0;
        }
        return sum;
    }

    private static boolean latestDialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text);
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void tapOneTicket(VoteMonthFragment month) {
        RecyclerView list = month.recyclerview_vote_detail;
        list.getChildAt(0).findViewById(R.id.ll_layout_recycleritem_tickets).performClick();
        host.settle();
    }

    @Test
    public void theClubsMonthTicketTaskVotesAndIsDone() throws Exception {
        loggedInWith(3);
        final Activity tasks = host.openQurl("uniteqqgreader://nativepage/fansclub/task?bid=1004");
        View task = host.waitFor("投月票", 100);
        assertTrue(task.isEnabled());
        // under its name, the task tells what it asks
        assertNotNull(host.find("Vote one of your month tickets for " + store.books.get(1004L).title));
        task.performClick();
        ShadowActivity.IntentForResult toPanel = shadowOf(tasks).getNextStartedActivityForResult();
        Activity panel = host.settle();
        assertTrue(panel instanceof VoteChooseTabActivity);
        assertEquals(2, ((android.support.v4.view.ViewPager) host.find("vp_votechoose_tab")).getCurrentItem());

        final VoteMonthFragment month = monthTabOf(panel, 3);
        final int before = store.votes.size();
        tapOneTicket(month);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return store.votes.size() == before + 1 && String.valueOf(monthVotesOf(1004L))
                        .contentEquals(((TextView) month.view.findViewById(R.id.tv_ticket_count)).getText());
            }
        });
        assertEquals(1004L, store.votes.get(before)[0]);
        assertEquals(2, reader.monthTickets);
        assertEquals("2张", ((TextView) month.view.findViewById(R.id.tv_count_ticket_avail)).getText().toString());

        // the thanks dialog; closing it closes the panel and hands the vote back to the task page
        assertTrue(latestDialogShows("成功投出月票1张"));
        ShadowDialog.getLatestDialog().dismiss();
        host.settle();
        assertTrue(panel.isFinishing());
        Intent result = shadowOf(panel).getResultIntent();
        assertEquals(2, result.getIntExtra("TYPE", -1));
        assertEquals(1, result.getIntExtra("COUNT", -1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View done = host.find("投月票");
                return done != null && !done.isEnabled();
            }
        });
    }

    @Test
    public void withNoTicketLeftAPointItemSpendsTheCoinsItShows() throws Exception {
        loggedInWith(0);
        reader.coins = 100000;
        JumpUtil.openVoteDialog(host.current(), 1002L, 2, 0, 1, null);
        final VoteMonthFragment month = ((VoteChooseTabActivity) host.settle()).monthFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return month.recyclerview_vote_detail.getChildCount() == 3;
            }
        });
        // the second item shows 10万书币; confirming it spends that much
        month.recyclerview_vote_detail.getChildAt(1).findViewById(R.id.ll_icon_recycleritem_points).performClick();
        host.settle();
        assertEquals("10万书币", month.tv_price.getText().toString());
        final int before = store.votes.size();
        month.tv_submit.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return store.votes.size() == before + 1;
            }
        });
        assertEquals(100000L, store.votes.get(before)[3]);
        assertEquals(0, reader.coins);
    }

    @Test
    public void aVoteWithTheTicketsSpentElsewhereIsRefused() throws Exception {
        loggedInWith(1);
        JumpUtil.openVoteDialog(host.current(), 1002L, 2, 0, 1, null);
        VoteMonthFragment month = monthTabOf(host.settle(), 1);
        reader.monthTickets = 0;
        int before = store.votes.size();
        tapOneTicket(month);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestDialogShows("票数不足，投票失败");
            }
        });
        assertEquals(before, store.votes.size());
    }
}
