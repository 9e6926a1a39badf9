/*
 * Receives push messages together with a Context in three cases: a pass-through payload, a
 * notification as it arrives, and a notification the user clicks.
 */
package com.ixlefen.push.callback;

import android.content.Context;

import com.ixlefen.push.message.YWPushMessage;

public interface PushCallback {
    void onPassThroughMessage(Context context, YWPushMessage message);

    void onNotificationArrived(Context context, YWPushMessage message);

    void onNotificationClicked(Context context, YWPushMessage message);
}
