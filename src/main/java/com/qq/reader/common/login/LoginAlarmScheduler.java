/*
 * Schedules, checks and cancels a wake-up alarm that sends a login-check broadcast to
 * LoginReceiver. scheduleLoginAlarm picks an interval from the login type, can send the broadcast
 * once right away, then replaces any earlier alarm with one that fires after that interval. Every
 * PendingIntent uses request code 0 and the same receiver, so all methods here refer to one shared
 * alarm. The AlarmManager and the interval are kept in static fields shared by all calls.
 */
package com.qq.reader.common.login;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.qq.reader.common.monitor.debug.Logger;

/**
 * 定时任务调度器，用于定时检查登录状态
 */
public class LoginAlarmScheduler {
    /**
     * Cached on first use by initAlarmManager; scheduleAlarm reads it, so initAlarmManager must
     * run first.
     */
    private static AlarmManager alarmManager = null;
    /**
     * Overwritten by each scheduleLoginAlarm call and read by scheduleAlarm, so the last call
     * decides the delay.
     */
    public static long alarmInterval = 86400000;

    /**
     * Exceptions from any step are logged and swallowed, so a failure leaves whatever alarm
     * existed before.
     */
    public static void scheduleLoginAlarm(Context context, int loginType, boolean sendImmediately, boolean useShortInterval, boolean isOutOfDate) {
        try {
            // 初始化AlarmManager
            initAlarmManager(context);
            
            // 获取定时任务间隔
            alarmInterval = getAlarmInterval(loginType, useShortInterval);
            
            // 立即发送一次广播
            if (sendImmediately) {
                sendLoginBroadcast(context, loginType, isOutOfDate);
            }
            
            // 设置新的定时任务
            PendingIntent pendingIntent = createLoginPendingIntent(context, loginType, isOutOfDate);
            // The PendingIntent matches any earlier one, so cancelling it removes the old alarm
            // before the new one is set.
            alarmManager.cancel(pendingIntent); // 取消原有的定时任务
            scheduleAlarm(context, pendingIntent);
            
        } catch (Exception e) {
            Logger.d("LoginService", e.toString(), true);
        }
    }

    private static void initAlarmManager(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
    }

    /**
     * The short interval takes precedence over the type: for example type 1 gives 3 hours, but
     * with useShortInterval it gives 10 minutes.
     */
    private static long getAlarmInterval(int loginType, boolean useShortInterval) {
        if (useShortInterval) {
            return 600000; // 10分钟
        }
        
        switch (loginType) {
            case 1:
                return 10800000; // 3小时
            case 2:
            case 10:
            case 3:
            case 50:
            case 51:
                return 3600000; // 1小时
                
            default:
                return 86400000; // 默认24小时
        }
    }

    private static void sendLoginBroadcast(Context context, int loginType, boolean isOutOfDate) {
        Intent intent = new Intent(context, LoginReceiver.class);
        intent.putExtra("type", loginType);
        intent.putExtra("outofdate", isOutOfDate);
        context.sendBroadcast(intent);
    }

    /**
     * Whether a login check is scheduled (its pending broadcast exists).
     */
    public static boolean isLoginAlarmSet(Context context) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; extras are ignored
        // when intents are matched, so any scheduled alarm counts.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, LoginReceiver.class),
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    private static PendingIntent createLoginPendingIntent(Context context, int loginType, boolean isOutOfDate) {
        Intent intent = new Intent(context, LoginReceiver.class);
        intent.putExtra("type", loginType);
        intent.putExtra("outofdate", isOutOfDate);
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent but replaces its extras with the
        // new type and outofdate values.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void scheduleAlarm(Context context, PendingIntent pendingIntent) {
        long firstTime = SystemClock.elapsedRealtime() + LoginAlarmScheduler.alarmInterval;
        
        // From API 19 the alarm fires once, at API 23 and above even in idle mode; below 19 it
        // repeats every alarmInterval.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, LoginAlarmScheduler.alarmInterval, pendingIntent);
        }
    }

    public static void cancelLoginAlarm(Context context) {
        try {
            // Looks up the AlarmManager itself instead of using the cached field, so it also works
            // before any alarm was scheduled.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, LoginReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent too makes isLoginAlarmSet return false afterwards.
            pendingIntent.cancel();
        } catch (Exception e) {
            Logger.d("LoginService", e.toString(), true);
        }
    }
}
