/*
 * Supplies the comic search settings: search type 2, the comic associate and search URLs from
 * AppConfig3, and a statistics "type" entry of 2.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.AppConfig3;

import java.util.Map;

public class ComicSearchParamCollection extends ISearchParamCollection {

    @Override
    public int getSearchType() {
        return 2;
    }

    @Override
    public String getSearchAssociateProtocolURL() {
        return AppConfig3.SEARCH_ASSOCIATE_COMIC_URL;
    }

    @Override
    public String getSearchProtocolURL() {
        return AppConfig3.SEARCH_COMIC_URL;
    }

    @Override
    public void submitStaticsParam(Map<String, String> params) {
        // A null map is skipped. Otherwise any existing "type" entry is replaced with "2", which
        // matches getSearchType.
        if(params != null) {
            params.put("type", String.valueOf(2));
        }
    }
}
