/*
 * Keeps a wake-up alarm aimed at AssistInvokeAppReceiver: the service arms it when created and
 * cancels it when destroyed, and the receiver calls scheduleAlarm again each time it fires. Both
 * methods build the same broadcast PendingIntent (request code 0, same target class). So a cancel
 * in either place removes the alarm set by the other.
 */
package com.qq.reader.common.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * 定时辅拉服务，定时触发辅拉广播
 */

public class AssistInvokeAppService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            scheduleAlarm(this.getApplicationContext());
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            cancelAlarm(this.getApplicationContext());
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }


    public static void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AssistInvokeAppReceiver.class), 0);
        // Cancelling first leaves at most one pending alarm, so repeated calls move the trigger
        // time forward instead of stacking alarms.
        alarmManager.cancel(pendingIntent);
        //重新设置一个4小时的闹铃
        //SystemClock.elapsedRealtime()开机到现在的毫秒数
        long firstime = SystemClock.elapsedRealtime();
        // The trigger is elapsed time since boot, not wall-clock time, and it counts time spent
        // asleep. At 1,000,000 ms since boot it becomes 1,000,000 + 14,400,000 = 15,400,000 ms,
        // four hours later.
        firstime += 4 * 60 * 60 * 1000;//设置成要求的进行拉活的时间间隔
        if (Build.VERSION.SDK_INT >= 23) {//6.0以上
            // This call and setExact fire once: AssistInvokeAppReceiver sets the alarm again each
            // time it fires. Only the branch below API 19 repeats every 4 hours by itself.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 4 * 60 * 60 * 1000, pendingIntent);
        }

    }

    private void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AssistInvokeAppReceiver.class), 0);
        alarmManager.cancel(pendingIntent);
    }
}
