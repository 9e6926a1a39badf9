/*
 * Converts dp to pixels with the system display density, rounding to nearest: 10dp at density 2.75
 * is 27.5 + 0.5, giving 28.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.content.res.Resources;

public class DPUtil {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
