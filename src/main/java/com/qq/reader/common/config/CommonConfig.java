package com.qq.reader.common.config;

import android.content.res.Resources;

/**
 * The app's settings under the name the web services, pages and HTTP client use; the screen size
 * is read once from the display.
 */
public class CommonConfig extends com.qq.reader.appconfig.AppConfig {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
}
