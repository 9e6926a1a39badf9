/*
 * Reports whether the device runs Android 6.0 (API 23) or later.
 */
package com.qq.reader.common.utils;

import android.os.Build;

public class SdkChecker {
  public static boolean isAtLeastMarshmallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }
}
