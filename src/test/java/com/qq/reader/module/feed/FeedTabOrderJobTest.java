package com.qq.reader.module.feed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.activity.MainActivity;

import com.qq.reader.module.feed.activity.tabfragment.FeedTabOrderModifyActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed's channel screen (FeedTabOrderModifyActivity, opened with location "feed" as the start
 * command does: nothing in the tree opens it): it lists the channels the feed tab shows; tapping
 * one returns it as the channel to show, and the order button switches editing on and off. The
 * feed tab takes that answer under its request 60002 and shows the channel tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabOrderJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 200);
    }

    @Test
    public void theChannelScreenListsTheChannelsAndReturnsTheOneTapped() throws Exception {
        host.tap("精选");
        assertNotNull(waitFor("男生"));
        Fragment feed = ((MainActivity) host.current()).getSupportFragmentManager().findFragmentByTag("feed_tab");
        ViewPager pager = (ViewPager) host.find("feed_vp");
        View boyTab = host.find("男生");
        int boy = ((ViewGroup) boyTab.getParent()).indexOfChild(boyTab);
        host.tap("出版");
        assertNotEquals(boy, pager.getCurrentItem());
        host.openActivity(FeedTabOrderModifyActivity.class.getName(), "location=feed");
        Activity screen = host.current();
        assertTrue(screen instanceof FeedTabOrderModifyActivity);
        assertNotNull(waitFor("出版"));

        host.tap("调整排序");
        assertNotNull(host.find("完成"));
        assertTrue(host.find("editing_state").isShown());
        host.tap("完成");
        assertNotNull(host.find("调整排序"));

        host.tap("男生");
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertNotNull(result.getStringExtra("check_id"));
        assertEquals(result.getStringExtra("old_order"), result.getStringExtra("new_order"));

        // the answer, as the feed tab's request 60002 brings it back
        feed.onActivityResult(60002, shadow.getResultCode(), result);
        host.settle();
        assertEquals(boy, pager.getCurrentItem());
    }
}
