package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a book's vote panel opens on the tab asked for, with its reward, recommend ticket and
 * month ticket tabs; a logged-in reader's month ticket vote reaches the stand-in, which spends the
 * reader's ticket, and the panel shows the book's new count; with no ticket left the vote is refused.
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
    }

    /** The month tab of a logged-in reader, once its vote info has come: the one-ticket button's cell. */
    private VoteMonthFragment openMonthTab(final int tickets) throws Exception {
        LoginDefine.setLoginType(ReaderApplication.getApplicationImp(), 51);
        LoginDefine.setYwGuid(ReaderApplication.getApplicationImp(), "10001");
        LoginDefine.setYwKey(ReaderApplication.getApplicationImp(), "key10001");
        store.user(10001).monthTickets = tickets;
        JumpUtil.openVoteDialog(host.current(), 1002L, 2, 0, 1, null);
        final VoteMonthFragment month = ((VoteChooseTabActivity) host.settle()).monthFragment;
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
    public void aMonthTicketVoteIsCountedAndShown() throws Exception {
        final VoteMonthFragment month = openMonthTab(3);
        final Activity panel = host.current();
        final int before = store.votes.size();
        tapOneTicket(month);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return store.votes.size() == before + 1 && String.valueOf(monthVotesOf(1002L))
                        .contentEquals(((TextView) month.view.findViewById(R.id.tv_ticket_count)).getText());
            }
        });
        assertEquals(1002L, store.votes.get(before)[0]);
        assertEquals(2, store.user(10001).monthTickets);
        assertEquals("2张", ((TextView) month.view.findViewById(R.id.tv_count_ticket_avail)).getText().toString());

        // the thanks dialog; closing it closes the panel with the vote handed back
        assertTrue(latestDialogShows("成功投出月票1张"));
        ShadowDialog.getLatestDialog().dismiss();
        host.settle();
        assertTrue(panel.isFinishing());
        Intent result = shadowOf(panel).getResultIntent();
        assertEquals(2, result.getIntExtra("TYPE", -1));
        assertEquals(1, result.getIntExtra("COUNT", -1));
    }

    @Test
    public void aVoteWithTheTicketsSpentElsewhereIsRefused() throws Exception {
        VoteMonthFragment month = openMonthTab(1);
        store.user(10001).monthTickets = 0;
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
