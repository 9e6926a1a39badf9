/*
 * Wraps a WindowInsets and turns its DisplayCutout into a CutoutInfo. It returns null on API
 * levels below 28, where DisplayCutout does not exist, and when the window reports no cutout.
 */
package com.qq.reader.common.utils.cutout.compat;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 从 WindowInsets 取出刘海信息，P 以下的系统没有刘海接口
 */
public class WindowInsetsWrapper {

    private final WindowInsets insets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    /** 没有刘海时返回 null */
    public CutoutInfo toCutoutInfo() {
        if (Build.VERSION.SDK_INT < 28) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        return new CutoutInfo(cutout.getSafeInsetTop(), cutout.getBoundingRects());
    }
}
