/*
 * Stand-in for Tencent Matrix's device helper (com.tencent.matrix.util.DeviceUtil): memory figures
 * read from ActivityManager and /proc/meminfo.
 */
package com.tencent.matrix.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceUtil {
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** Total memory in KB. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem / 1024;
    }

    public static int getMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? 0 : am.getMemoryClass();
    }

    /** Low memory threshold in KB. */
    public static long getLowMemoryThresold(Context context) {
        return memoryInfo(context).threshold / 1024;
    }

    public static boolean isLowMemory(Context context) {
        return memoryInfo(context).lowMemory;
    }

    /** Free memory in KB from /proc/meminfo, or -1 where it can't be read. */
    public static long getMemFree() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemFree:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }
}
