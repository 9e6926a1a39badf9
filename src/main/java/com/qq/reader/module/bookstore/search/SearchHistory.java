/*
 * Search-word entry from AbsSearchWords that adds a timestamp, an optional id and a target tab
 * index, all kept as plain stored values.
 */
package com.qq.reader.module.bookstore.search;

import org.json.JSONObject;

public class SearchHistory extends AbsSearchWords {
    private long mKeyTime;
    private String mId = null;
    private int targetTab = 0;

    public SearchHistory(long time, String words, int count) {
        super(words, count);
        mKeyTime = time;
        targetTab = 0;
    }

    /**
     * Leaves the time at 0 and the target tab at 0.
     */
    public SearchHistory(String words, int count) {
        super(words, count);
    }

    @Override
    public AbsSearchWords parseJson(JSONObject json) {
        return null;
    }

    public long getTime() {
        return mKeyTime;
    }

    /**
     * A null id is reported as an empty string.
     */
    public String getId() {
        if (mId == null){
            return "";
        }
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getTargetTab() {
        return targetTab;
    }

    public void setTargetTab(int tab) {
        targetTab = tab;
    }
}
