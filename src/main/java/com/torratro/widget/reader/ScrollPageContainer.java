/*
 * A ListView that reports whether every visible ScrollPageAdapter row has its bitmap.
 */
package com.torratro.widget.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The scrolling reader's list of pictures.
 */
public class ScrollPageContainer extends ListView {

    public ScrollPageContainer(Context context) {
        super(context);
    }

    public ScrollPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether every picture on screen has come.
     */
    public boolean isAllPagesLoaded() {
        // Only attached children count, so off-screen pictures are ignored; children without an
        // ItemHolder tag are skipped, and an empty list reports true.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof ScrollPageAdapter.ItemHolder
                    && ((ScrollPageAdapter.ItemHolder) child.getTag()).picInfo.bitmap == null) {
                return false;
            }
        }
        return true;
    }
}
