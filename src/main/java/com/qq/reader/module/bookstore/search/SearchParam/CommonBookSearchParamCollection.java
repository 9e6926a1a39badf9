/*
 * Supplies the search settings for type 1 with its own associate URL. It shares SEARCH_BOOK_URL
 * with type 0 and tags statistics maps with type 1.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.AppConfig3;

import java.util.Map;

public class CommonBookSearchParamCollection extends ISearchParamCollection {

    @Override
    public int getSearchType() {
        return 1;
    }

    @Override
    public String getSearchAssociateProtocolURL() {
        return AppConfig3.SEARCH_ASSOCIATE_COMMON_BOOK_URL;
    }

    @Override
    public String getSearchProtocolURL() {
        return AppConfig3.SEARCH_BOOK_URL;
    }

    @Override
    public void submitStaticsParam(Map<String, String> params) {
        // A null map is skipped. Otherwise "type" is overwritten with "1".
        if(params != null) {
            params.put("type", String.valueOf(1));
        }
    }
}
