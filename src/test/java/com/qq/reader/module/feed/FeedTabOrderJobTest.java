package com.qq.reader.module.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed's channel screen (FeedTabOrderModifyActivity, opened with location "feed" as the start
 * command does: nothing in the tree opens it): it lists the channels the feed tab shows; tapping
 * one returns it as the channel to show, and the order button switches editing on and off.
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
    }
}
