/*
 * Checks each step of the push chain by polling or by idling the main looper. Registration is
 * awaited until the JPush registration id equals the token in PushInfoHolder. Aliases and tags are
 * read back from the preferences the JPush client writes. Messages go out as broadcasts shaped
 * like JPush's, with the payload under rawContent in the extra JSON. Notifications are checked
 * through the NotificationManager shadow, reports through the shared server's pushReports list,
 * and the assist alarm by firing it.
 */
package com.qq.reader.common.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import android.support.v4.content.LocalBroadcastManager;

import com.ixlefen.push.util.Md5Utils;
import com.qq.reader.TypeContext;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.start.ProgramHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push chain as the program runs it: ReaderApplication starts the YW push SDK at start
 * (PushManager.initPush/startPush), a phone login and a logout rebind its alias, and a message that
 * JPush hands to the manifest's receiver reaches the push action its content names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void pushMessage(Context app, String id, String rawContent) throws Exception {
        // setPackage limits the broadcast to this application's receivers. The same id goes in
        // both MSG_ID and mc_msgid, and the report check later looks for it.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.MSG_ID", id);
        intent.putExtra("cn.jpush.android.EXTRA", new JSONObject().put("mc_msgid", id).put("rawContent", rawContent).toString());
        app.sendBroadcast(intent);
        // Idling delivers the broadcast before the caller checks for notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the alias the JPush client holds */
    static String alias(Context app) {
        return app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void startRegistersPushAndBindsAliasAndTags() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String id = JPushInterface.getRegistrationID(app);
                // An empty id means registration has not finished. The wait ends once the SDK has
                // stored that same id as its token.
                return !id.isEmpty() && id.equals(PushInfoHolder.info.token);
            }
        });
        assertEquals(PushPlatform.IXLEFEN, PushInfoHolder.info.platform);
        String guid = AppConfig.AppConfigGuidProvider.getGuid(app);
        assertTrue(PushInfoHolder.info.tags.contains(guid));
        // the JPush client holds the alias and the tags, hashed by the SDK
        Set<String> tags = app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getStringSet("tags", null);
        // The client holds the MD5 of each value rather than the value itself, so the guid and the
        // alias are hashed before comparing.
        assertTrue(tags.contains(Md5Utils.md5(guid)));
        assertEquals(Md5Utils.md5(PushInfoHolder.info.alias), alias(app));
        boolean initialized = false;
        // Any broadcast with the initialized action among those the application sent counts.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            initialized |= "BROADCAST_ACTION_PUSH_INITIALIZED".equals(sent.getAction());
        }
        assertTrue(initialized);

        // a phone login rebinds the alias to the reader's account, a logout back to the guest's
        final String reader = ProgramHost.loginByPhone();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Md5Utils.md5(reader).equals(alias(app));
            }
        });
        LoginManager.logoutWithMessage(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After logout the alias is the hash of "0".
                return Md5Utils.md5("0").equals(alias(app));
            }
        });
    }

    @Test
    public void passThroughMessageShowsItsNotificationAndAMalformedOneIsDropped() throws Exception {
        final StandInServer server = StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A payload cut off mid-JSON must be dropped without showing any notification.
        pushMessage(app, "m-bad", "{\"qqaction\":\"bookqurl\",\"qurl\":");
        assertEquals(0, shadowOf(notifications).size());

        String qurl = "uniteqqgreader://nativepage/book/detail?bid=1001";
        pushMessage(app, "m-1", new JSONObject().put("qqaction", "bookqurl").put("title", "New chapters")
                .put("message", "Cloud Harbour has two new chapters").put("qurl", qurl).put("stat", "s1").toString());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New chapters", shadowOf(shown.get(0)).getContentTitle().toString());
        // The notification's PendingIntent opens TypeContext with the qurl as its data.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(TypeContext.class.getName(), open.getComponent().getClassName());
        assertEquals(qurl, open.getDataString());

        // the SDK reports the message's arrival and its shown notification to the push server
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                synchronized (server.getStore()) {
                    for (String[] report : server.getStore().pushReports) {
                        n += "m-1".equals(report[0]) ? 1 : 0;
                    }
                }
                // Exactly two reports are expected for m-1, its arrival and its shown
                // notification. A third would keep the wait going until it times out.
                return n == 2;
            }
        });
    }

    @Test
    public void personalizedPushShowsOncePerDayAndAnUnknownActionIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JSONObject picked = new JSONObject().put("qqaction", "bookqurl").put("personalize", 1)
                .put("message", "Picked for you").put("qurl", "uniteqqgreader://nativepage/book/detail?bid=1001");
        // handlePushMessage is called directly here, without the receiver.
        PushConstants.handlePushMessage(app, picked.toString(), PushConstants.TYPE_PASS_THROUGH);
        assertEquals(1, shadowOf(notifications).size());
        picked.put("qurl", "uniteqqgreader://nativepage/book/detail?bid=1002");
        PushConstants.handlePushMessage(app, picked.toString(), PushConstants.TYPE_PASS_THROUGH);
        // A second personalized message, for another book, still leaves one notification, because
        // such pushes show once per day.
        assertEquals(1, shadowOf(notifications).size());
        PushConstants.handlePushMessage(app, new JSONObject().put("qqaction", "nosuch").put("message", "?")
                .put("qurl", "uniteqqgreader://nativepage/book/detail?bid=1003").toString(), PushConstants.TYPE_PASS_THROUGH);
        // An unknown qqaction adds no notification.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void tappedNotificationOpensItsQurlAndAContentUpdateNamesItsBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String qurl = "uniteqqgreader://nativepage/book/detail?bid=1001";
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        opened.putExtra("cn.jpush.android.MSG_ID", "n-1");
        opened.putExtra("cn.jpush.android.EXTRA", new JSONObject()
                .put("rawContent", new JSONObject().put("qqaction", "bookqurl").put("qurl", qurl).toString()).toString());
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // An opened notification starts TypeContext at once, with the qurl as its data.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TypeContext.class.getName(), open.getComponent().getClassName());
        assertEquals(qurl, open.getDataString());

        final Set<?>[] books = new Set<?>[1];
        // The content update is announced on the local broadcast manager under
        // correctChapterPushAction, and this receiver keeps the bidset extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                books[0] = (Set<?>) intent.getSerializableExtra("bidset");
            }
        }, new IntentFilter(com.qq.reader.common.config.AppConfig.correctChapterPushAction));
        PushConstants.handlePushMessage(app, "{\"qqaction\":\"contentupdate\",\"clear\":[{\"bid\":\"1001\",\"lasttime\":5}],"
                + "\"del\":[{\"bid\":\"1002\",\"cids\":[\"7\"]}]}", PushConstants.TYPE_PASS_THROUGH);
        shadowOf(Looper.getMainLooper()).idle();
        // The set gathers bids from both the clear and the del entries, 1001 and 1002, so its size
        // is 2.
        assertEquals(2, books[0].size());
        assertTrue(books[0].contains("1001") && books[0].contains("1002"));
    }

    @Test
    public void assistAlarmIsSetAgainEachTimeItFires() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // a device below 8.0, where the receiver still works and the alarm fires once
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 and put back in finally, since the static field would otherwise
        // carry over into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            Robolectric.buildService(AssistInvokeAppService.class).create();
            // Creating the service schedules the alarm; after it fires, another alarm must be
            // scheduled.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(alarms.peekNextScheduledAlarm());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
