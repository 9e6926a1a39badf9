/*
 * Holds a display cutout's top safe inset and its bounding rectangles as given.
 * WindowInsetsWrapper fills it, and callers read it through two getters.
 */
package com.qq.reader.common.utils.cutout.compat;

import android.graphics.Rect;

import java.util.List;

/**
 * 屏幕刘海的位置：顶部安全距离和刘海所占的矩形
 */
public class CutoutInfo {

    private final int safeInsetTop;
    private final List<Rect> boundingRects;

    public CutoutInfo(int safeInsetTop, List<Rect> boundingRects) {
        this.safeInsetTop = safeInsetTop;
        this.boundingRects = boundingRects;
    }

    public int getSafeInsetTop() {
        return safeInsetTop;
    }

    public List<Rect> getBoundingRects() {
        return boundingRects;
    }
}
