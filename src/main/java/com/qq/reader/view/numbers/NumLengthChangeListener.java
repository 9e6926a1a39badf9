/*
 * Single-method callback; both arguments are digit counts, not the numbers themselves.
 */
package com.qq.reader.view.numbers;

/**
 * 数字位数变化时的回调，如 99 变成 100
 */
public interface NumLengthChangeListener {
    void onNumLengthChanged(int oldLength, int newLength);
}
