/*
 * Cards whose content can be swapped in place by calling change().
 */
package com.qq.reader.module.feed.data.impl;

/**
 * 可以"换一换"的卡片
 */
public interface ChangeableCard {
    void change();
}
