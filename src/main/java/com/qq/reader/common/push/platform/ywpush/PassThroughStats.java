/*
 * Records on an Intent how a pass-through message should later be counted, and reports that count
 * when the receiving screen hands its extras over as a Bundle. A "pushsdk" type carries the
 * YWPushMessage itself, which is reported back to YWPushSDK. An "rdm" type carries an event name,
 * which is reported through RDM.stat. Both put methods write the same type key, so the one called
 * last decides which path is taken.
 */
package com.qq.reader.common.push.platform.ywpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.monitor.RDM;
import com.ixlefen.push.YWPushSDK;
import com.ixlefen.push.message.YWPushMessage;

import java.io.Serializable;

public class PassThroughStats {
    /**
     * reportPassThrough and reportPassThroughClicked read this extra back with getSerializable and
     * report it only if it is a YWPushMessage.
     */
    public static void putPassThroughMessage(Intent intent, YWPushMessage message) {
        if (intent != null && message != null) {
            intent.putExtra("stat_passthrough_type", "pushsdk");
            intent.putExtra("stat_passthrough_pushmessage", message);
        }
    }

    /**
     * An empty event name is ignored, which leaves any earlier type on the intent unchanged.
     */
    public static void putPassThroughRdmEvent(Intent intent, String rdmEvent) {
        if (intent != null && !TextUtils.isEmpty(rdmEvent)) {
            intent.putExtra("stat_passthrough_type", "rdm");
            intent.putExtra("stat_passthrough_rdmevent", rdmEvent);
        }
    }

    public static void reportNotificationShowed(Context context, YWPushMessage message) {
        if (context != null && message != null) {
            YWPushSDK.onPassThroughNotificationShowed(context, message);
        }
    }

    public static void reportPassThrough(Context context, Bundle args) {
        if (context != null && args != null) {
            String type = args.getString("stat_passthrough_type");
            // Without a type nothing is reported. An unknown type also falls through both branches
            // without reporting.
            if (TextUtils.isEmpty(type)) {
                return;
            }

            if ("pushsdk".equals(type)) {
                // PushSdk内部的被动统计
                Serializable avos = args.getSerializable("stat_passthrough_pushmessage");
                if (avos instanceof YWPushMessage) {
                    YWPushSDK.onPassThroughNotificationShowed(context, (YWPushMessage)avos);
                }
            } else if ("rdm".equals(type)) {
                // RDM 统计方式
                String event = args.getString("stat_passthrough_rdmevent");
                if (!TextUtils.isEmpty(event)) {
                    RDM.stat(event, null, context);
                }
            }
        }
    }

    /**
     * Uses the same dispatch as reportPassThrough, except that the pushsdk path reports a click
     * instead of a shown notification. The rdm path sends the stored event as it is.
     */
    public static void reportPassThroughClicked(Context context, Bundle args) {
        if (context != null && args != null) {
            String type = args.getString("stat_passthrough_type");
            if (TextUtils.isEmpty(type)) {
                return;
            }

            if ("pushsdk".equals(type)) {
                Serializable avos = args.getSerializable("stat_passthrough_pushmessage");
                if (avos instanceof YWPushMessage) {
                    YWPushSDK.onPassThroughNotificationClicked(context, (YWPushMessage)avos);
                }
            } else if ("rdm".equals(type)) {
                String event = args.getString("stat_passthrough_rdmevent");
                if (!TextUtils.isEmpty(event)) {
                    RDM.stat(event, null, context);
                }
            }
        }
    }
}
