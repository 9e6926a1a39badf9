package com.qq.reader.module.bookchapter.adapter;

/**
 * Gives a MultiItemAdapter the view type of each item and the layout of each view type.
 */
public interface MultiItemTypeSupport<T> {
    int getItemViewType(int position, T item);

    int getLayoutId(int viewType);
}
