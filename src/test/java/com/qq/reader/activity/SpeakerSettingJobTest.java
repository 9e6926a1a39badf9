/*
 * Runs SpeakerSettingActivity inside ProgramHost, which starts the program and finds views by
 * their text. The first test checks that back first ends managing, keeping the same activity
 * current, and only a second back finishes it. The second logs in by phone first, then parses
 * getUserJson and compares its uid and token with the session the server's store keeps for that
 * uid.
 */
package com.qq.reader.activity;

import android.app.Activity;

import com.qq.reader.start.ProgramHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The speaker settings: 管理 turns managing on; back turns it off and the screen stays, and back
 * again leaves it. The user data it hands its page holds the reader's id and login key.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingJobTest {

    @Test
    public void backWhileManagingEndsManagingAndTheScreenStays() throws Exception {
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        Activity speakers = host.openActivity(SpeakerSettingActivity.class.getName(), null);
        host.tap("管理");
        // While managing, no view with the text 管理 is found.
        assertNull(host.find("管理"));

        host.back();
        // The first back keeps the same activity instance current and brings 管理 back.
        assertSame(speakers, host.current());
        assertNotNull(host.find("管理"));

        host.back();
        assertTrue(speakers.isFinishing());
    }

    @Test
    public void theUserDataHandsThePageTheLoginsKey() throws Exception {
        String uid = ProgramHost.loginByPhone();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        SpeakerSettingActivity speakers = (SpeakerSettingActivity) host.openActivity(SpeakerSettingActivity.class.getName(), null);
        JSONObject user = new JSONObject(speakers.getUserJson()).getJSONObject("user");
        assertEquals(uid, user.getString("uid"));
        // The store's session map is keyed by a long uid, so the string uid is parsed before
        // lookup.
        assertEquals(StandInServer.shared().getStore().sessions.get(Long.parseLong(uid)), user.getString("token"));
    }
}
