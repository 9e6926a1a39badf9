/*
 * Drives the push SDK through a Robolectric app in three steps: register, bind an alias, then
 * deliver a pass-through broadcast. After each step the main looper is idled so that callbacks
 * posted there run before the assertions. Results land in one-element arrays, because the
 * anonymous callbacks can write only to captured effectively final locals.
 */
package com.ixlefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import com.ixlefen.push.callback.BindAliasCallback;
import com.ixlefen.push.callback.PushCallback;
import com.ixlefen.push.callback.RegisterCallback;
import com.ixlefen.push.message.YWPushMessage;
import com.ixlefen.push.message.YWPushMessageType;
import com.qq.reader.start.ProgramHost;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push SDK: registering gives the JPush registration id as the token, binding an alias is
 * answered through the alias receiver, and a pass-through message reaches the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class YWPushSDKTest {

    @Test
    public void registerBindAndPassThrough() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start registers push itself on its task threads, with its own callback; that
        // registration finishes first, or it would take the callback from this one.
        new ProgramHost(new File("target/screens")).settle();
        // One-element arrays act as holders the callbacks can fill.
        final String[] token = new String[1];
        final int[] bound = new int[1];
        final YWPushMessage[] received = new YWPushMessage[1];

        YWPushSDK.registerPush(app, new RegisterCallback() {
            @Override
            public void onSuccess(String t) {
                token[0] = t;
            }

            @Override
            public void onFail(int code, String message) {
                // Failure stores a readable text, so a failed assert shows the code rather than
                // null.
                token[0] = "failed " + code;
            }
        });
        // Runs the callbacks queued on the main looper so the token is set before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The token handed to the callback and the token the SDK keeps must both equal the JPush
        // registration id.
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        assertEquals(JPushInterface.getRegistrationID(app), token[0]);
        assertEquals(token[0], YWPushSDK.getPushToken(app));

        YWPushSDK.bindAlias(app, "10001", new BindAliasCallback() {
            @Override
            public void onSuccess() {
                bound[0] = 1;
            }

            @Override
            public void onFail(int code, String message) {
                // On failure the error code is kept, so a failing assert shows the code.
                bound[0] = code;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bound[0]);

        YWPushSDK.setPushCallback(new PushCallback() {
            @Override
            public void onPassThroughMessage(Context context, YWPushMessage message) {
                received[0] = message;
            }

            @Override
            public void onNotificationArrived(Context context, YWPushMessage message) {
            }

            @Override
            public void onNotificationClicked(Context context, YWPushMessage message) {
            }
        });
        // Setting the package sends the broadcast to the app's own receiver, with a message id, a
        // body and an extra JSON.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", "42")
                .putExtra("cn.jpush.android.MESSAGE", "hello")
                .putExtra("cn.jpush.android.EXTRA", "{\"mc_msgid\":\"m7\",\"rawContent\":\"{}\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(received[0]);
        // The id comes from mc_msgid inside the extra JSON, not from the message id extra.
        assertEquals("m7", received[0].getId());
        assertEquals("hello", received[0].getMessage());
        // A message sent as a plain MESSAGE_RECEIVED broadcast is typed as pass-through.
        assertEquals(YWPushMessageType.PassThrough, received[0].getType());
    }
}
