/*
 * Static helpers that read Android device and display data: the external cache path, density in
 * dpi, an API-level check, a device-name test and dp-to-pixel conversion.
 */
package com.qq.reader.readengine.layout2;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

public class DisplayUtils
{
  public static String getCacheDirPath(Context context)
  {
    return context.getExternalCacheDir() + "/";
  }

  public static int getDensityDpi(Context context)
  {
    // Density 1.0 corresponds to 160 dpi, so a density of 2.0 gives 320.
    return (int)(160.0F * context.getResources().getDisplayMetrics().density);
  }

  public static boolean isApiLevelAtLeast14()
  {
    // Build.VERSION.SDK holds the API level as a string. Parsing throws NumberFormatException if
    // the string is not numeric.
    return (Build.VERSION.SDK != null) && (Integer.valueOf(Build.VERSION.SDK).intValue() >= 14);
  }

  public static boolean isDeviceNameSet()
  {
    return (Build.DEVICE != null) && (Build.DEVICE.toUpperCase().startsWith(""));
  }

  public static int dpToPx(Context context, float dp)
  {
    // The float result is truncated; for example, 10 dp at density 1.5 gives 15.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
}
