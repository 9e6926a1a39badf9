/*
 * Extends the ad item with a live room state. The parent parses adinfo and user first, then state
 * is read from liveroom, defaulting to 0 when the key is missing.
 */
package com.qq.reader.module.findpage.model;

import org.json.JSONObject;

public class FindPageLiveItem extends FindPageAdItem {

    private int liveState;

    public int getLiveState() {
        return liveState;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);

        if (jsonObject == null) {
            return;
        }

        JSONObject liveroomJSONObject = jsonObject.optJSONObject("liveroom");
        if (liveroomJSONObject != null) {
            liveState = liveroomJSONObject.optInt("state", 0);
        }
    }
}
