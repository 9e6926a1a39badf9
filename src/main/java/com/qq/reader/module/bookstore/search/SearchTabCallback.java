/*
 * Callback for a loaded tab list with its default index, and for item clicks carrying page,
 * position, query and type.
 */
package com.qq.reader.module.bookstore.search;

import android.view.View;

import java.util.List;

public interface SearchTabCallback {
    public void onTabsLoaded(List<SearchTabInfo.Tab> tabList, int defaultPosition);

    public void onItemClick(View view, int page, int position, String query, int type);
}
