/*
 * Turns JPush system broadcasts into calls on the callbacks in CallbackHolder and into event
 * reports. onReceive dispatches on the intent action. Custom messages, arriving notifications and
 * opened notifications are each built by parseMessage into a YWPushMessage, handed to the push
 * callback and reported through EventReporter. Connection changes drive the register callback with
 * either the registration ID or an error code. parseMessage uses extractMcMsgId to take the
 * message id from the JSON extra; for notifications without one, it falls back to the JPush
 * server-type prefix plus the SDK message id.
 */
package com.ixlefen.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixlefen.push.callback.CallbackHolder;
import com.ixlefen.push.util.Logger2;
import com.ixlefen.push.event.YWPushEventType;
import com.ixlefen.push.event.EventReporter;
import com.ixlefen.push.message.YWPushMessage;
import com.ixlefen.push.message.YWPushMessageType;
import com.ixlefen.push.message.YWPushServerType;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = JPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no context or intent nothing can be read, so the broadcast is reported to the
        // register callback as a failed connection with code -1.
        if (context == null || intent == null) {
            if (CallbackHolder.getInstance().getRegisterCallback() != null) {
                CallbackHolder.getInstance().getRegisterCallback().onFail(-1, "jpush connect fail");
            }
            return;
        }

        // A registration broadcast is only logged; the registration ID reaches the register
        // callback only from the CONNECTION branch below.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // 用户注册SDK
            Logger2.logDebug("JPush 用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

            // 自定义消息
            Logger2.logDebug("接受到推送下来的自定义消息");
            // Passing true marks a pass-through message: its type becomes PassThrough, and its id
            // stays empty when the extra has no mc_msgid.
            YWPushMessage message = parseMessage(intent.getExtras(), true);
            if (CallbackHolder.getInstance().getPushCallback() != null) {
                CallbackHolder.getInstance().getPushCallback().onPassThroughMessage(context, message);
                // The arrival is reported only when a push callback exists, so without one the
                // message goes unreported as well as undelivered.
                EventReporter.report(message, YWPushEventType.ARRIVE);
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // 收到一条推送下来的通知消息
            Logger2.logDebug("接受到推送下来的通知");
            YWPushMessage message = parseMessage(intent.getExtras(), false);
            if (CallbackHolder.getInstance().getPushCallback() != null) {
                CallbackHolder.getInstance().getPushCallback().onNotificationArrived(context, message);
                // A notification broadcast counts as both arrived and shown, so one broadcast
                // produces two events.
                EventReporter.report(message, YWPushEventType.ARRIVE);
                EventReporter.report(message, YWPushEventType.SHOW);
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // 用户点击打开了通知
            Logger2.logDebug("用户点击打开了通知");
            YWPushMessage message = parseMessage(intent.getExtras(), false);
            if (CallbackHolder.getInstance().getPushCallback() != null) {
                CallbackHolder.getInstance().getPushCallback().onNotificationClicked(context, message);
                // Opening a notification produces a CLICK event only, not a second ARRIVE.
                EventReporter.report(message, YWPushEventType.CLICK);
            }

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                if (CallbackHolder.getInstance().getRegisterCallback() != null) {
                    CallbackHolder.getInstance().getRegisterCallback().onFail(-1, "jpush connect fail");
                }
            } else {
                // The flag defaults to false, so a missing key is treated as a disconnect and
                // reported with -1.
                boolean connected = extras.getBoolean("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger2.logDebug("连接状态：" + connected);
                if (connected) {
                    // Being connected without a registration ID is reported as failure -10001
                    // rather than as success.
                    if (TextUtils.isEmpty(JPushInterface.getRegistrationID(context))) {
                        if (CallbackHolder.getInstance().getRegisterCallback() != null) {
                            CallbackHolder.getInstance().getRegisterCallback().onFail(-10001, "token is null");
                        }
                    } else if (CallbackHolder.getInstance().getRegisterCallback() != null) {
                        CallbackHolder.getInstance().getRegisterCallback().onSuccess(JPushInterface.getRegistrationID(context));
                    }
                } else {
                    if (CallbackHolder.getInstance().getRegisterCallback() != null) {
                        CallbackHolder.getInstance().getRegisterCallback().onFail(-1, "jpush connect fail");
                    }
                }
            }
        } else {
            Logger2.logDebug("Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * With a null bundle every field is an empty string; with a bundle, getString gives null for
     * absent keys. The id is taken from the mc_msgid field of the extra JSON. For example, an
     * extra of {"mc_msgid":"m1"} gives id "m1". Without that field, a notification gets the JPush
     * server-type value followed by the SDK message id, while a pass-through message keeps the
     * empty string that extractMcMsgId returned.
     */
    private YWPushMessage parseMessage(Bundle bundle, boolean isPassThrough) {
        String msgId = bundle == null ? "" : bundle.getString("cn.jpush.android.MSG_ID");
        String title = bundle == null ? "" : bundle.getString("cn.jpush.android.TITLE");
        String text = bundle == null ? "" : bundle.getString("cn.jpush.android.MESSAGE");
        String extra = bundle == null ? "" : bundle.getString("cn.jpush.android.EXTRA");
        String linkurl = bundle == null ? "" : bundle.getString("cn.jpush.android.NOTIFICATION_URL");

        String mcMsgId = extractMcMsgId(extra);

        if(!isPassThrough && TextUtils.isEmpty(mcMsgId)) {
            mcMsgId = YWPushServerType.JPush.value() + msgId;
        }

        YWPushMessage message = new YWPushMessage();
        message.setId(mcMsgId);
        message.setTitle(title);
        message.setMessage(text);
        message.setUrl("");
        message.setExtra(extra);
        // The flag alone decides the message type; the server type is always JPush.
        message.setType(isPassThrough ? YWPushMessageType.PassThrough : YWPushMessageType.Notification);
        message.setServerType(YWPushServerType.JPush);
        Logger2.logDebug(message.toString());

        return message;
    }

    /**
     * Returns an empty string for empty or null text, for JSON without mc_msgid, and for text that
     * is not valid JSON; in the last case the exception is printed and swallowed. getString turns
     * non-string values into text, so {"mc_msgid":42} gives "42".
     */
    private String extractMcMsgId(String extraJson) {
        String id = "";

        if(TextUtils.isEmpty(extraJson)) {
            return id;
        }
        try {
            JSONObject jo = new JSONObject(extraJson);
            if(jo.has("mc_msgid")) {
                id = jo.getString("mc_msgid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return id;
    }

}
