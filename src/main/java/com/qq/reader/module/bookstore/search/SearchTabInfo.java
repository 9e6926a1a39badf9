package com.qq.reader.module.bookstore.search;

import java.io.Serializable;

/**
 * The filter tabs of a book search or category list.
 */
public class SearchTabInfo {

    /**
     * The first choice of a third-level filter: in sub-filter selectedSubId the items
     * selectedItemIds are chosen, and with itemShouldInvisible the filter row is not shown.
     */
    public static class SearchActionTagLv3InitialDataModel implements Serializable {
        public int selectedSubId;
        public int[] selectedItemIds;
        public boolean itemShouldInvisible;
    }
}
