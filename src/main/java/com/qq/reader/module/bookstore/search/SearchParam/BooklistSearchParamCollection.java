/*
 * Supplies the booklist search settings: search type 4, its associate and search URLs from
 * AppConfig3, and a statistics "type" entry of 4.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.AppConfig3;

import java.util.Map;

public class BooklistSearchParamCollection extends ISearchParamCollection {

    @Override
    public int getSearchType() {
        return 4;
    }

    @Override
    public String getSearchAssociateProtocolURL() {
        return AppConfig3.SEARCH_ASSOCIATE_BOOKLIST_URL;
    }

    @Override
    public String getSearchProtocolURL() {
        return AppConfig3.SEARCH_BOOKLIST_URL;
    }

    @Override
    public void submitStaticsParam(Map<String, String> params) {
        // A null map is skipped. Otherwise any existing "type" entry is replaced with "4", which
        // matches getSearchType.
        if(params != null) {
            params.put("type", String.valueOf(4));
        }
    }
}
