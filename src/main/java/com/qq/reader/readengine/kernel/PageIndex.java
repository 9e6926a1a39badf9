package com.qq.reader.readengine.kernel;

/**
 * The page slots the reader keeps drawn: the current page and the ones before and after it, each
 * with a left and right half for two-page display.
 */
public enum PageIndex {
    current,
    previous_left, previous_right,
    current_left, current_right,
    next_left, next_right;

    /**
     * The slot this page takes when the reader turns back one page; null when it leaves the
     * slots.
     */
    public PageIndex getNext() {
        switch (this) {
            case previous_left:
                return current_left;
            case previous_right:
                return current_right;
            case current_left:
                return next_left;
            case current_right:
                return next_right;
            default:
                return null;
        }
    }

    /**
     * The slot this page takes when the reader turns forward one page; null when it leaves the
     * slots.
     */
    public PageIndex getPrevious() {
        switch (this) {
            case next_left:
                return current_left;
            case next_right:
                return current_right;
            case current_left:
                return previous_left;
            case current_right:
                return previous_right;
            default:
                return null;
        }
    }
}
