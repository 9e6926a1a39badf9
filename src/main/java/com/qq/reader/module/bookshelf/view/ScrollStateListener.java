package com.qq.reader.module.bookshelf.view;

/**
 * Told how a list scrolls: to a position, by a touch, by its own momentum, and by how far (dy)
 * the list moved.
 */
public interface ScrollStateListener {

    void onScroll(int position);

    void onTouchScroll();

    void onInertialScroll();

    void onDeltaY(int dy);
}
