package com.qq.reader.view.sticky;

/**
 * Hears the header of a ScrollableLayout move: y is how far it is scrolled, of at most maxY.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int y, int maxY, int oldY);
}
