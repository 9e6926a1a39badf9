/*
 * Parses one border decoration from a JSON object into an id, name, required VIP level and icon
 * URL, which are then read through plain getters.
 */
package com.qq.reader.module.paragraphcomment;

import org.json.JSONObject;

/**
 * 段评边框装扮: id, 名称, 需要的 VIP 等级, 预览图
 */
public class BorderItem {
    private String id;
    private String name;
    private int level;
    private String iconUrl;

    public void parse(JSONObject json) {
        // A null object leaves every field as it was.
        if (json == null) {
            return;
        }
        // Missing keys give empty strings from optString and 0 from optInt; the level comes from
        // the "vipLevel" key.
        id = json.optString("id");
        name = json.optString("name");
        level = json.optInt("vipLevel");
        iconUrl = json.optString("iconUrl");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
