/*
 * Supplies the audio search settings: search type 3, the associate and search URLs from
 * AppConfig3, and the same type 3 written into a statistics map.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.AppConfig3;

import java.util.Map;

public class AudioBookSearchParamCollection extends ISearchParamCollection {

    @Override
    public int getSearchType() {
        return 3;
    }

    @Override
    public String getSearchAssociateProtocolURL() {
        return AppConfig3.SEARCH_ASSOCIATE_AUDIO_URL;
    }

    @Override
    public String getSearchProtocolURL() {
        return AppConfig3.SEARCH_AUDIO_URL;
    }

    @Override
    public void submitStaticsParam(Map<String, String> params) {
        // A null map is skipped. Otherwise any existing "type" entry is overwritten with "3",
        // which matches getSearchType.
        if(params != null) {
            params.put("type", String.valueOf(3));
        }
    }
}
