/*
 * Receives tab selections by position and type, and keyword changes.
 */
package com.qq.reader.module.bookstore.search;

public interface SearchListener {

    public void onTabSelected(int position, int type);

    public void onKeywordChanged(String keyword);
}
