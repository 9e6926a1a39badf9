/*
 * Parses one find-page ad entry from a JSON object with an adinfo part and a user part, and keeps
 * the values for read-only getters. Each part is optional: a missing part leaves its fields as
 * they were, and a null object leaves everything untouched. Subclasses call this parseData first
 * and then read their own extra keys.
 */
package com.qq.reader.module.findpage.model;

import com.qq.reader.module.bookstore.qnative.item.CardItem;

import org.json.JSONObject;

public class FindPageAdItem extends CardItem {

    private String icon;
    private String title;
    private String intro;
    private String imageUrl;
    private String nickname;
    private String url;
    private int isManito;
    private String authorId;
    private long closeTime;
    private int isAuthor;
    private String origin;
    private String id;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUrl() {
        return url;
    }

    public int getIsManito() {
        return isManito;
    }

    public String getAuthorId() {
        return authorId;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    @Override
    public void parseData(JSONObject jsonObject) {

        if (jsonObject == null) {
            return;
        }

        JSONObject adinfoJSONObject = jsonObject.optJSONObject("adinfo");
        if (adinfoJSONObject != null) {
            // optString gives an empty string, not null, for a missing key.
            title = adinfoJSONObject.optString("title");
            intro = adinfoJSONObject.optString("intro");
            imageUrl = adinfoJSONObject.optString("imageUrl");
            url = adinfoJSONObject.optString("url");
            // Scaled by 1000, so a closeTime of 1700 becomes 1700000; a missing key gives 0.
            closeTime = adinfoJSONObject.optLong("closeTime", 0) * 1000;
            origin = adinfoJSONObject.optString("origin");
            id = adinfoJSONObject.optString("id");
        }

        JSONObject userJSONObject = jsonObject.optJSONObject("user");
        if (userJSONObject != null) {
            icon = userJSONObject.optString("icon");
            nickname = userJSONObject.optString("nickname");
            isManito = userJSONObject.optInt("isManito");
            // The author id source depends on isManito. A value of 1 reads centerAuthorId; any
            // other value, including a missing key read as 0, reads uid.
            if (isManito == 1) {
                authorId = userJSONObject.optString("centerAuthorId");
            } else {
                authorId = userJSONObject.optString("uid");
            }
            isAuthor = userJSONObject.optInt("isauthor");
        }
    }

    public String getOrigin() {
        return origin;
    }

    public String getId() {
        return id;
    }
}
