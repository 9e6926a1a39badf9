/*
 * Turns a push payload into either a system notification or, when the user has clicked one, the
 * activity launch it points to. handle reads the title, message, target qurl and stat fields,
 * applies the once-a-day gate for personalized pushes using a date stored in preferences, then
 * branches on the push type. showNotification builds a notification whose content intent opens the
 * same TypeContext activity, with the qurl as data and the stat extras the click path also sets,
 * and reports show statistics.
 */
package com.qq.reader.common.push.pushAction;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.TypeContext;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.push.PushConstants;
import com.qq.reader.common.push.PushStats;
import com.qq.reader.common.push.platform.ywpush.PassThroughStats;
import com.qq.reader.common.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationPushAction extends BasePushAction {
    /**
     * Formats today's date as year, month and day digits so it can be compared as a string with
     * the stored personalized-push date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public NotificationPushAction(Context context) {
        super(context);
    }

    @Override
    public void handle(JSONObject obj) {
        if (obj != null) {
            String message;
            String qUrl;
            obj.optLong("time");
            message = obj.optString("message");
            String title = obj.optString("title");
            qUrl = obj.optString("qurl");
            int limit = obj.optInt("personalize");
            String stat = obj.optString("stat");
            String pushStat = obj.optString("pushstat");
            // personalized pushes are shown at most once per day
            if (limit == 1) {
                String d = AppConfig.Prefs.getPersonalizePushDate(getContext());
                String today = this.dateFormat.format(new Date());
                if (!TextUtils.isEmpty(d)) {
                    if (d.equals(today)) {
                        return;
                    }
                }
                // The date is stored before the type branch runs, so it is recorded for whichever
                // push type passes the gate.
                AppConfig.Prefs.setPersonalizePushDate(getContext(), today);
            }
            if (PushConstants.TYPE_NOTIFICATION.equals(this.pushType)) {
                showNotification(title, message, qUrl, stat, pushStat);
            } else if (PushConstants.TYPE_CLICKED.equals(this.pushType)) {
                // A clicked push starts the target directly with the same origin extras the
                // notification intent carries.
                Intent intent = new Intent();
                intent.putExtra("origin", "event_Z698");
                intent.putExtra("origin2", stat);
                intent.setClass(getContext(), TypeContext.class);
                intent.setFlags(335544320);
                intent.setData(Uri.parse(qUrl));
                PushStats.putStatExtras(intent, pushStat, "bookqurl");
                getContext().startActivity(intent);
            }
        }
    }

    public void showNotification(String title, String text, String qurl, String stat, String pushStat) {
        // The id is the qurl's hash, so a later push with the same qurl replaces the earlier
        // notification instead of adding a second one.
        int notfiId = qurl.hashCode();
        Intent intent;
        // A notification is posted only when the qurl uses the app's own scheme or there is
        // message text; otherwise nothing is shown or reported.
        if ((qurl != null && qurl.startsWith("uniteqqgreader://")) || (text != null && text.length() != 0)) {
            NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService("notification");
            intent = new Intent();
            if (stat != null) {
                Map<String, String> statParam = new HashMap<>();
                statParam.put("origin", stat);
                // The show event is reported here, while the intent carries event_Z698 and the
                // stat as origin extras for the opened activity.
                RDM.stat("event_Z697", statParam, ReaderApplication.getApplicationImp());
                intent.putExtra("origin", "event_Z698");
                intent.putExtra("origin2", stat);
                statParam = new HashMap<>();
                statParam.put("push_stat", pushStat);
                statParam.put("push_action", "bookqurl");
                PushStats.putStatExtras(intent, pushStat, "bookqurl");
                PushStats.reportStat(getContext(), "push_show_notification", statParam);
            }
            NotificationCompat.Builder builder = DisplayUtils.createNotificationBuilder(getContext().getApplicationContext());
            // A missing or empty title falls back to the app name, so the notification always has
            // a heading.
            if (title == null || title.length() == 0) {
                builder.setContentTitle(ReaderApplication.getApplicationImp().getString(R.string.app_name));
            } else {
                builder.setContentTitle(title);
            }
            builder.setContentText(text);
            intent.setClass(getContext(), TypeContext.class);
            intent.setFlags(335544320);
            intent.setData(Uri.parse(qurl));
            com.ixlefen.push.message.YWPushMessage messageId = this.pushMessageId;
            // Only when a push message is set on this action is the show also reported to the
            // pass-through stats and the message attached to the intent.
            if (messageId != null) {
                PassThroughStats.reportNotificationShowed(getContext(), this.pushMessageId);
                PassThroughStats.putPassThroughMessage(intent, this.pushMessageId);
            }
            // With the same request code, the pending intent takes this push's extras.
            builder.setContentIntent(PendingIntent.getActivity(getContext(), notfiId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            mNotificationManager.notify(notfiId, builder.build());
        }
    }
}
