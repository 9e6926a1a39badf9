package com.qq.reader.module.bookstore.search.result;

/**
 * A result that a search tab (SearchTab.card) shows at its head.
 */
public class SearchResultItem {
}
