package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a card, read from its JSON object.
 */
public abstract class CardItem {

    /** the entry's stat fields ("stat_params") as the server sent them */
    public String mStatParamString;
    private String mAlg;
    private String mOrigin;

    public abstract void parseData(JSONObject jsonObject);

    /**
     * Keeps the entry's "stat_params" object: the algorithm that picked it and the column it came
     * from.
     */
    protected void parseStatParams(JSONObject json) {
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            mStatParamString = stat.toString();
            mAlg = stat.optString("alg");
            mOrigin = stat.optString("origin");
        }
    }

    /**
     * The entry's stat fields; null when it has none.
     */
    public JSONObject getStatParams() {
        try {
            return mStatParamString == null ? null : new JSONObject(mStatParamString);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAlg() {
        return mAlg;
    }

    public String getOrigin() {
        return mOrigin;
    }
}
