package com.tencent.tads.utility;

import android.os.Build;

/**
 * What the splash ad asks of the device: its Android version and a level of its power (1 low to 3
 * high, by its processor count and memory), below which no video is cached.
 */
public class DeviceUtil {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getDeviceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        long memory = Runtime.getRuntime().maxMemory();
        if (cores >= 4 && memory >= 128L * 1024 * 1024) {
            return 3;
        }
        return cores >= 2 ? 2 : 1;
    }
}
