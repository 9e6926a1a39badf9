/*
 * Static helpers that gather the device and process facts put into the push statistics reports.
 * They supply an id string, a formatted local time, the OS release and the model. Two checks scan
 * ActivityManager lists for a running service or process of this app. getQimei and both checks
 * read the application object from ReaderApplication.
 */
package com.qq.reader.common.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushDeviceInfo {

    /**
     * 从appconfig层获取qimei
     */
    public static String getQimei() {
        AppConfig.AppConfigGuidProvider provider = null;
        String qimei = provider.getQimei(ReaderApplication.getApplicationImp());
        // Null or empty ids become "", so the report gets a non-null value.
        return TextUtils.isEmpty(qimei) ? "" : qimei;
    }

    /**
     * 获取时间
     */
    public static String getCurrentTime() {
        // A new formatter is built on each call and uses the device's default time zone with a
        // 24-hour clock, so hour 14 prints as "14", not "02".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String time = sdf.format(now);
        return TextUtils.isEmpty(time) ? "" : time;
    }

    /**
     * 判断阅读客户端辅拉服务是否运行
     * @return 运行返回1，否则返回0
     */
    public static int isAssistServiceRunning() {
        // The compared name is this app's package plus ".common.push.AssistInvokeService"; it
        // matches only when that string equals a running service's full class name.
        int isA = isServiceRunning(ReaderApplication.getApplicationImp().getPackageName() + ".common.push.AssistInvokeService") ? 1 : 0;
        return isA;
    }

    /**
     * 判断服务是否在运行
     */
    private static boolean isServiceRunning(String serviceClassName) {
        boolean isRunning = false;
        Context context = ReaderApplication.getApplicationImp();
        ActivityManager activityManager
                = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        for( ActivityManager.RunningServiceInfo info : serviceList) {
            // This is an exact class-name match, unlike the substring match on process names in
            // isPushProcessRunning.
            if (serviceClassName.equals(info.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * 判断pushcore进程是不是运行状态
     */
    public static boolean isPushProcessRunning() {
        // Any process whose name contains "<package>:pushcore" counts as the push process.
        String appName = ReaderApplication.getApplicationImp().getPackageName() + ":pushcore";
        Context context = ReaderApplication.getApplicationImp();
        ActivityManager activityManager
                = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList
                = activityManager.getRunningAppProcesses();
        for( ActivityManager.RunningAppProcessInfo tmpApp : appList) {
            if(tmpApp.processName.contains(appName)){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备名称
     */
    public static String getModel() {
        return Build.MODEL;
    }
}
