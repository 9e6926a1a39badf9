package com.qq.reader.common.push;

import android.content.Context;

import com.ixlefen.push.message.YWPushMessage;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.push.pushAction.BasePushAction;
import com.qq.reader.common.push.pushAction.BookIdsPushAction;
import com.qq.reader.common.push.pushAction.ChapterSyncPushAction;
import com.qq.reader.common.push.pushAction.NotificationPushAction;
import com.qq.reader.common.push.pushAction.OnlinePushAction;
import com.qq.reader.common.push.pushAction.PlanAllPushAction;

import org.json.JSONObject;

/**
 * How a push message reached the app, and the dispatch of its content (a JSON object whose
 * "qqaction" names the action) to the push action of that name.
 */
public class PushConstants {
    /** The message came to the app itself, which shows its notification. */
    public static final String TYPE_PASS_THROUGH = "pass_through";
    /** A message whose notification the app shows. */
    public static final String TYPE_NOTIFICATION = TYPE_PASS_THROUGH;
    /** The push service showed the message's notification. */
    public static final String TYPE_NOTIFICATION_SHOWED = "notification_showed";
    /** The user tapped the message's notification. */
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String TYPE_CLICKED = TYPE_NOTIFICATION_CLICKED;

    public static final String ACTION_QURL = "bookqurl";
    public static final String ACTION_CONTENT_UPDATE = "contentupdate";
    public static final String ACTION_BOOK_IDS = "bookids";
    public static final String ACTION_ONLINE = "online";
    public static final String ACTION_PLAN_ALL = "plan_all";

    public static void handlePushMessage(Context context, String content, String type) {
        handlePushMessage(context, content, type, null);
    }

    public static void handlePushMessage(Context context, String content, String type, YWPushMessage message) {
        PushStats.reportPushEvent(context, content, type);
        try {
            JSONObject obj = new JSONObject(content);
            BasePushAction action = createAction(context, obj.optString("qqaction"));
            if (action == null) {
                Logger.w(BasePushAction.TAG, "unknown push action: " + obj.optString("qqaction"));
                return;
            }
            action.setPushInfo(type, message);
            action.handle(obj);
        } catch (Exception e) {
            Logger.e(BasePushAction.TAG, "push message not handled: " + e);
        }
    }

    private static BasePushAction createAction(Context context, String qqaction) {
        if (ACTION_QURL.equals(qqaction)) {
            return new NotificationPushAction(context);
        } else if (ACTION_CONTENT_UPDATE.equals(qqaction)) {
            return new ChapterSyncPushAction(context);
        } else if (ACTION_BOOK_IDS.equals(qqaction)) {
            return new BookIdsPushAction(context);
        } else if (ACTION_ONLINE.equals(qqaction)) {
            return new OnlinePushAction(context);
        } else if (ACTION_PLAN_ALL.equals(qqaction)) {
            return new PlanAllPushAction(context);
        }
        return null;
    }
}
