/*
 * Estimates how far an AbsListView has scrolled. It records the height of each visible row in one
 * static map keyed by position, then adds up the recorded heights of every row above the first
 * visible one. That map is shared by all lists until reset is called.
 */
package com.qq.reader.common.utils;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * 列表已滚过的距离：记下见过的每一行的高度，把首个可见行之上的各行高度相加
 */
public class ScrollUtils {

    private static final SparseIntArray ITEM_HEIGHTS = new SparseIntArray();

    public static int getScrollOffset(AbsListView view) {
        View first = view.getChildAt(0);
        if (first == null) {
            return 0;
        }
        int firstPosition = view.getFirstVisiblePosition();
        for (int i = 0; i < view.getChildCount(); i++) {
            ITEM_HEIGHTS.put(firstPosition + i, view.getChildAt(i).getHeight());
        }
        // getTop is zero or negative once the top row is partly off screen; a top of -40 starts
        // the offset at 40.
        int offset = -first.getTop();
        for (int position = 0; position < firstPosition; position++) {
            // SparseIntArray.get returns 0 for a position never seen, so rows skipped by a fast
            // jump add nothing.
            offset += ITEM_HEIGHTS.get(position);
        }
        return offset;
    }

    public static void reset() {
        ITEM_HEIGHTS.clear();
    }
}
