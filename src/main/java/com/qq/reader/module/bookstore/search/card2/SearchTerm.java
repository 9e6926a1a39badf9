/*
 * Holds one entry of a result's "terms" array, with missing keys read as 0 for matched and "" for
 * term and type.
 */
package com.qq.reader.module.bookstore.search.card2;

import org.json.JSONObject;

public class SearchTerm {
    public int matched;
    public String term;
    public String type;

    public SearchTerm(JSONObject json) {
        matched = 0;
        matched = json.optInt("matched");
        term = json.optString("term");
        type = json.optString("type");
    }
}
