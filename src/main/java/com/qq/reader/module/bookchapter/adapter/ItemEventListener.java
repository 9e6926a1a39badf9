package com.qq.reader.module.bookchapter.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Receives the clicks and long clicks on the items of a CommonRecyclerAdapter.
 */
public interface ItemEventListener {
    void onItemClick(ViewGroup parent, View view, Object item, int position);

    boolean onItemLongClick(ViewGroup parent, View view, Object item, int position);
}
