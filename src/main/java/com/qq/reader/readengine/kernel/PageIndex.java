package com.qq.reader.readengine.kernel;

/**
 * The page slots the reader keeps drawn: the current page and the ones before and after it, each
 * with a left and right half for two-page display.
 */
public enum PageIndex {
    current,
    previous_left, previous_right,
    current_left, current_right,
    next_left, next_right
}
