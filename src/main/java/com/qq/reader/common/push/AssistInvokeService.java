/*
 * When created, and only if no process named with the ":pushcore" suffix is running, reads device
 * fields at once. It then posts a report ten seconds later saying whether this service is still
 * listed as running. The Handler is bound to the main looper, so the delayed report runs on the
 * main thread whichever thread created the service.
 */
package com.qq.reader.common.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.qq.reader.common.stat.commstat.StatisticsManager;

/**
 * 辅拉服务
 */
public class AssistInvokeService extends Service {

    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleStatReport(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void scheduleStatReport(Context context) {
        try {
            //PushCore进程未运行时，延迟上报辅拉服务是否运行
            if (!PushDeviceInfo.isPushProcessRunning()) {
                // These values are read now, so log_time records when the check was scheduled, not
                // when the report is sent 10 seconds later.
                final String wQimei = PushDeviceInfo.getQimei();
                final String wTime = PushDeviceInfo.getCurrentTime();
                final String wOsVersion = PushDeviceInfo.getOsVersion();
                final String wModel = PushDeviceInfo.getModel();

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // This is 1 if the service is still among the running services after the
                        // delay, otherwise 0.
                        final int wResult = PushDeviceInfo.isAssistServiceRunning();

                        StatisticsManager.getInstance().put("action_type", "2")
                                .put("log_time", wTime)
                                .put("qimei", wQimei)
                                .put("os", wOsVersion)
                                .put("model", wModel)
                                .put("is_success", String.valueOf(wResult))
                                .setEventId(118)
                                .report();

                    }

                }, 10000);
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }
}
