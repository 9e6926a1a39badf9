package com.qq.reader.common.utils.rom;

import android.os.Build;

/**
 * Which maker's system the phone runs.
 */
public class RomUtils {
    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
