package com.qq.reader.module.bookstore.search.card;

import org.json.JSONObject;

/**
 * A column that the server recommends for a searched word ("column" of a search answer): its
 * title, its introduction and the qurl that opens it.
 */
public class SearchColumnParam {
    public String title;
    public String intro;
    public String qurl;

    public static SearchColumnParam parse(JSONObject json) {
        if (json == null || json.optString("qurl").length() == 0) {
            return null;
        }
        SearchColumnParam param = new SearchColumnParam();
        param.title = json.optString("title");
        param.intro = json.optString("intro");
        param.qurl = json.optString("qurl");
        return param;
    }
}
