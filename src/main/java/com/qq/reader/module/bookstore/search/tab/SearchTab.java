/*
 * Public-field tab holding a title, keyword, type and result card.
 */
package com.qq.reader.module.bookstore.search.tab;

import com.qq.reader.module.bookstore.search.result.SearchResultItem;

public class SearchTab {
    public String title;
    public SearchResultItem card;
    public String keyword;
    public int type;

    /**
     * The query argument is stored in keyword; card is not set here and stays null until assigned.
     */
    public SearchTab(String title, String query, int type) {
        this.title = title;
        this.keyword = query;
        this.type = type;
    }
}
