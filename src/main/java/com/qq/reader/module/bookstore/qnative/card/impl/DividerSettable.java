/*
 * Lets a card be told whether to show its divider line.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

/**
 * @description 是否显示分隔线
 */
public interface DividerSettable {
    void setShowDivider(Boolean isShow);
}
