/*
 * Sends four broadcasts to the running application in one test and checks the visible effect of
 * each registered receiver: a toast, a pause broadcast to the audio player, a book notification,
 * and a config refresh from the server. After each broadcast the Robolectric main looper is idled
 * so the receiver runs before the assertion. The network step depends on a server round trip, so
 * it polls with waitFor instead. The steps share one application and run in the order written.
 */
package com.qq.reader.common.receiver;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.plugin.audiobook.core.PlayerActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receivers ReaderApplication registers at start (ReceiverRegistry.registerAll) answer their
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistryJobTest {

    /**
     * Polls the condition every 20 ms and idles the main looper between polls, so work posted back
     * from other threads can run. It fails once 20 seconds have passed.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void receiversRegisteredAtStartAnswerTheirBroadcasts() throws Exception {
        final StandInServer server = StandInServer.shared();
        final Application app = RuntimeEnvironment.getApplication();

        // logout: the message it carries shows
        app.sendBroadcast(new Intent(AppConfig.loginOutAction).putExtra(AppConfig.loginOutMsgKey, "Signed in elsewhere"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Signed in elsewhere",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());

        // the headset is pulled out: the audio book player is told to pause
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        boolean paused = false;
        // The receiver responds by sending its own broadcast. Robolectric records every intent the
        // app sends, so the loop accepts the pause action at any position in that list.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            paused |= PlayerActions.SERVICE_PAUSE_ACTION.equals(sent.getAction());
        }
        assertTrue(paused);

        // a followed book was updated: its notification shows
        app.sendBroadcast(new Intent("com.qq.reader.notification").putExtra("bookId", 1001L)
                .putExtra("title", "Cloud Harbour").putExtra("author", "Lin"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1001, the bookId extra, and its content text must
        // be the author extra.
        assertEquals("Lin", shadowOf(shadowOf(notifications).getNotification(1001)).getContentText().toString());

        // the network came up: the server's config is fetched
        String config = server.getStore().rankConfig;
        server.getStore().rankConfig = "rank_635:1-rank_700:2";
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The condition holds only once the app's saved rank config equals the exact
                    // string just put in the Store.
                    return "rank_635:1-rank_700:2".equals(AppConfig.AppConfigGuidProvider.getRankConfig(app));
                }
            });
        } finally {
            server.getStore().rankConfig = config;
        }
    }
}
