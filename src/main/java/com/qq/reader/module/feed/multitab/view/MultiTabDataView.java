package com.qq.reader.module.feed.multitab.view;

import java.util.List;

/**
 * A page of a multi-tab card that shows the books of its tab.
 */
public interface MultiTabDataView {
    void bindBooks(List books, boolean isRendered);
}
