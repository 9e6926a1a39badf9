package com.tencent.ads.legonative.widget.views;

import android.view.View;

/** The pages of a page scroll view. */
public interface PagerAdapter {
    int getPageCount();

    /** The page at position; null leaves it out. */
    View getPageView(int position);
}
