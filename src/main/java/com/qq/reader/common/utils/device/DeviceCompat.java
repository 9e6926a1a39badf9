package com.qq.reader.common.utils.device;

import android.os.Build;

/**
 * Differences between devices that the reader's drawing makes up for.
 */
public class DeviceCompat {

    /**
     * Before Android 5.0 the system font (Droid Sans) sits higher in its line than Roboto, so
     * icons drawn against text need moving down.
     */
    public static boolean needsIconOffset() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
