/*
 * Supplies the search settings for type 0 with its own associate URL. It shares SEARCH_BOOK_URL
 * with type 1 and tags statistics maps with the same type.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.AppConfig3;

import java.util.Map;

public class BookBigSearchParamCollection extends ISearchParamCollection {

    @Override
    public int getSearchType() {
        return 0;
    }

    @Override
    public String getSearchAssociateProtocolURL() {
        return AppConfig3.SEARCH_ASSOCIATE_BIG_BOOK_URL;
    }

    @Override
    public String getSearchProtocolURL() {
        return AppConfig3.SEARCH_BOOK_URL;
    }

    @Override
    public void submitStaticsParam(Map<String, String> params) {
        // A null map is skipped. Otherwise "type" is overwritten with "0".
        if(params != null) {
            params.put("type", String.valueOf(0));
        }
    }
}
