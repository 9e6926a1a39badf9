package com.qq.reader.module.audio;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.feed.subtab.audio.FeedTabAudioFragment;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The audio tab (pn_featured_audio: AudioPageListener in FeedTabAudioFragment), opened as a native
 * page the way the start command opens it: it shows the stand-in's row of audio books.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTabJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 600);
    }

    @Test
    public void theAudioTabShowsItsRowOfAudioBooks() throws Exception {
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(), "KEY_JUMP_PAGENAME=pn_featured_audio");
        assertTrue(((NativeBookStoreTwoLevelActivity) host.current()).getSupportFragmentManager().getFragments().get(0)
                instanceof FeedTabAudioFragment);
        assertNotNull(waitFor("有声精选"));
        assertNotNull(waitFor("The Lighthouse Keeper"));
    }
}
