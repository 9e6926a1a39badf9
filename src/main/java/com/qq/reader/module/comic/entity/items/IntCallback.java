/*
 * Declares a one-method callback that passes a single int result to its receiver.
 */
package com.qq.reader.module.comic.entity.items;

public interface IntCallback {
    void onResult(int i);
}
