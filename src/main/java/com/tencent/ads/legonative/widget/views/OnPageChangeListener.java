package com.tencent.ads.legonative.widget.views;

/** What a page scroll view tells as it moves: a page settled, its scrolling and its touches. */
public interface OnPageChangeListener {
    void onPageSelected(int position);

    /** position: the page at the scroll offset; positionOffset its fraction scrolled past, in pixels too. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** position: the scroll offset along the scroll axis. */
    void onPageScrolling(int position);

    /** A touch moves the pages: start on its first move, offset how far it has moved. */
    void onPageTouchMove(boolean start, float offset);
}
