/*
 * Handles a tap on a push notification. It accepts two intent shapes: the notification JSON as the
 * intent's data URI, or as the JMessageExtra string extra. Either way the JSON becomes a
 * YWPushMessage, and only when a push callback is registered does the activity pass the message to
 * it, report the click to the SDK server through EventReporter and notify JPush. The activity then
 * finishes, so it never stays on screen. Any exception during this work is caught, and the
 * activity still finishes.
 */
package com.ixlefen.push.proxy;

import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.qq.reader.statistics.hook.view.HookActivity;
import com.ixlefen.push.PushResourceIds;
import com.ixlefen.push.callback.CallbackHolder;
import com.ixlefen.push.event.EventReporter;
import com.ixlefen.push.event.YWPushEventType;
import com.ixlefen.push.message.YWPushMessage;
import com.ixlefen.push.message.YWPushMessageType;
import com.ixlefen.push.message.YWPushServerType;
import com.ixlefen.push.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class YWPushProxyActivity extends HookActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the fixed layout id from PushResourceIds.
        setContentView(PushResourceIds.LayoutIds.activity_push_proxy);
        Logger2.logDebug("用户点击打开了通知");
        try {
            // Finishes at once when there is no intent to read.
            if (getIntent() == null) {
                finish();
                return;
            }

            // The data-URI form is checked first; if it is present the JMessageExtra extra is
            // never read, even when both are set.
            if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().toString())) {
                String extra = getIntent().getData().toString();
                Logger2.logDebug("proxy huawei:" + extra);
                YWPushMessage message = parseMessage(extra);
                // With no push callback registered, the click goes unreported to both
                // EventReporter and JPush, apart from the open already reported inside
                // parseMessage.
                if (CallbackHolder.getInstance().getPushCallback() != null) {
                    CallbackHolder.getInstance().getPushCallback().onNotificationClicked(this ,message);
                    EventReporter.report(message, YWPushEventType.CLICK);
                    // The data-URI form reports with the value "2".
                    JPushInterface.reportNotificationOpened(this, "2");
                }
                finish();
                return;
            }

            // The extras form takes the same steps but reports with the value "4".
            if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("JMessageExtra"))) {
                String extra = getIntent().getExtras().getString("JMessageExtra");
                Logger2.logDebug("proxy oppo:" + extra);
                YWPushMessage message = parseMessage(extra);
                if (CallbackHolder.getInstance().getPushCallback() != null) {
                    CallbackHolder.getInstance().getPushCallback().onNotificationClicked(this, message);
                    EventReporter.report(message, YWPushEventType.CLICK);
                    JPushInterface.reportNotificationOpened(this, "4");
                }
                finish();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Builds a message from notification JSON. Empty input or a JSONException returns a message
     * with none of these fields set. It also reports the open to JPush with the msg id and ROM
     * type.
     */
    private YWPushMessage parseMessage(String extra) {
        YWPushMessage message = new YWPushMessage();
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject json = new JSONObject(extra);
                String msgId = json.optString("msg_id");
                String title = json.optString("n_title");
                String content = json.optString("n_content");
                // A missing rom_type reads as 0, and the int is cast to byte as the JPush call
                // needs.
                byte romType = (byte) json.optInt("rom_type");

                JSONObject paramJson = json.optJSONObject("n_extras");
                String mcMsgId = paramJson == null ? "" : paramJson.optString("mc_msgid");
                JPushInterface.reportNotificationOpened(this, msgId, romType);

                // A non-empty mc_msgid from n_extras is used as the id as is. Otherwise the JPush
                // server-type value is prefixed to msg_id: msg_id "123" with no mc_msgid gives
                // JPush.value() followed by "123".
                message.setId(TextUtils.isEmpty(mcMsgId) ? YWPushServerType.JPush.value() + msgId : mcMsgId);
                message.setTitle(title);
                message.setMessage(content);
                message.setUrl("");
                // The whole n_extras object goes out as JSON text and becomes the report's extra
                // field.
                message.setExtra(paramJson == null ? "" : paramJson.toString());
                message.setType(YWPushMessageType.Notification);
                message.setServerType(YWPushServerType.JPush);

                Logger2.logDebug(message.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }
}
