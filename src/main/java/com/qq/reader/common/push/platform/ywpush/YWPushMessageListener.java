/*
 * Receives YWPushSDK callbacks for pass-through messages, shown notifications and clicked
 * notifications. Each callback pulls the app payload out of the message's extra JSON and forwards
 * it to PushConstants.handlePushMessage with the matching action type. Null messages, and messages
 * whose payload comes out empty, are dropped.
 */
package com.qq.reader.common.push.platform.ywpush;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.push.PushConstants;
import com.ixlefen.push.message.YWPushMessage;

import org.json.JSONObject;

public class YWPushMessageListener implements com.ixlefen.push.callback.PushCallback {

    /**
     * Returns the rawContent field of the extra JSON, or an empty result when extra is empty or
     * unparseable, and every caller drops that result.
     */
    private String getMessageContent(String extra) {
        String content;

        if (TextUtils.isEmpty(extra)) {
            content = "";
        } else {
            try {
                JSONObject contentObj = new JSONObject(extra);
                content = contentObj.optString("rawContent");
            } catch (Exception e) {
                e.printStackTrace();
                content = "";
            }
        }

        return content;
    }

    @Override
    public void onPassThroughMessage(Context context, YWPushMessage message) {
        // 透传消息的回调
        if (message != null){
            Logger.i("YWPUSH", "onPassThrough: " + message.toString(), true);
            String content = getMessageContent(message.getExtra());
            if (!TextUtils.isEmpty(content)) {
                // Only this path hands the YWPushMessage itself to handlePushMessage. The two
                // notification callbacks pass only the content.
                PushConstants.handlePushMessage(context, content, PushConstants.TYPE_PASS_THROUGH, message);
            }
        }
    }

    @Override
    public void onNotificationArrived(Context context, YWPushMessage message) {
        // 通知已经展现的回调
        if (message != null){
            Logger.i("YWPUSH", "onNotificationShowed: " + message.toString(), true);
            String content = getMessageContent(message.getExtra());
            if (!TextUtils.isEmpty(content)) {
                PushConstants.handlePushMessage(context, content, PushConstants.TYPE_NOTIFICATION_SHOWED);
            }
        }
    }

    @Override
    public void onNotificationClicked(Context context, YWPushMessage message) {
        // 通知被点击的回调
        if (message != null){
            Logger.i("YWPUSH", "onNotificationClicked: " + message.toString(), true);
            String content = getMessageContent(message.getExtra());
            if (!TextUtils.isEmpty(content)) {
                PushConstants.handlePushMessage(context, content, PushConstants.TYPE_NOTIFICATION_CLICKED);
            }
        }
    }
}
