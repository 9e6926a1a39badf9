/*
 * Decides whether the item at a given position is accepted.
 */
package com.qq.reader.view.callback;

public interface ValueFilter {
    boolean accept(int position);
}
