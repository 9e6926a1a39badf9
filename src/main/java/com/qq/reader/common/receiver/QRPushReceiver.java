package com.qq.reader.common.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.common.push.PushConstants;

/**
 * A push message handed on inside the app as a broadcast ("com.qq.reader.push.RECEIVE_MESSAGE",
 * or "com.qq.reader.push.sync" for a chapter sync): its content (extra "content", with "type" how
 * it came, pass-through when none) goes to PushConstants.handlePushMessage.
 */
public class QRPushReceiver extends BaseBroadcastReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String type = intent.getStringExtra("type");
        PushConstants.handlePushMessage(context, content, TextUtils.isEmpty(type) ? PushConstants.TYPE_PASS_THROUGH : type);
    }
}
