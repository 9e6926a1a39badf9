package com.qq.reader.view.sticky;

/**
 * Hears the part of a fling that the header could not take: y pixels left, over duration ms.
 */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
