/*
 * Reports whether the device's API level is below Lollipop (21), read from Build.VERSION.
 */
package com.qq.reader.common.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class SystemUtil {

    /**
     * 屏幕适配改写显示密度，在 Android 5.0 以前的系统上不做
     */
    public static boolean isAdaptationUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
