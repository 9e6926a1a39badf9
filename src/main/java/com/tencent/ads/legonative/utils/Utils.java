package com.tencent.ads.legonative.utils;

import android.content.res.Resources;
import android.view.View;

import com.tencent.adcore.utility.AdCoreUtils;

/** Helpers of the LegoNative widgets: their ids and the device's size. */
public class Utils {
    public static String makeWidgetId(View view) {
        return view.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(view));
    }

    public static int deviceWidth() {
        return AdCoreUtils.sWidth > 0 ? AdCoreUtils.sWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int deviceHeight() {
        return AdCoreUtils.sHeight > 0 ? AdCoreUtils.sHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
