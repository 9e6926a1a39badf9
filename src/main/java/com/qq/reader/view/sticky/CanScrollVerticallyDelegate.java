package com.qq.reader.view.sticky;

/**
 * Tells a ScrollableLayout whether its content can still scroll in a direction (negative: up).
 */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
