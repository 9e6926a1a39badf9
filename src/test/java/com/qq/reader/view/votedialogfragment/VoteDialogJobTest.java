package com.qq.reader.view.votedialogfragment;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: a book's vote panel opens on the tab asked for, with its reward, recommend ticket and
 * month ticket tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteDialogJobTest {

    @Test
    public void votePanelOpensOnTheAskedTab() throws Exception {
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        JumpUtil.openVoteDialog(host.current(), 1001L, 1, 0, 1, null);
        host.settle();

        assertTrue(host.current() instanceof VoteChooseTabActivity);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.find("vp_votechoose_tab");
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
