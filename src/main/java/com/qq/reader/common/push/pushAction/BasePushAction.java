package com.qq.reader.common.push.pushAction;

import android.content.Context;

import com.ixlefen.push.message.YWPushMessage;

import org.json.JSONObject;

/**
 * One kind of push message (its "qqaction"). PushConstants.handlePushMessage picks the action, tells
 * it how the message came (pushType, and for a pass-through message the SDK's message) and hands it
 * the message's JSON.
 */
public abstract class BasePushAction {
    public static final String TAG = "PushAction";

    private final Context context;
    protected String pushType;
    protected YWPushMessage pushMessageId;

    public BasePushAction(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setPushInfo(String pushType, YWPushMessage message) {
        this.pushType = pushType;
        this.pushMessageId = message;
    }

    public abstract void handle(JSONObject obj);
}
