/*
 * Holds one paragraph-comment border. updateFromJson fills it from a server JSON object. The list
 * view reads the preview images, name, intro and permission, and the VIP dialog gets the day top
 * and bottom images and heights.
 */
package com.qq.reader.module.paragraphcomment;

import org.json.JSONObject;

public class ParagraphCommentBorder {
    private String id;
    private String dayTopImageUrl;
    private String dayUnderImageUrl;
    private String nightTopImageUrl;
    private String nightUnderImageUrl;
    /**
     * Passed to the VIP dialog as the top image ratio; underHeight is passed as the bottom one.
     */
    private double topHeight;
    private double underHeight;
    private String previewImageUrl;
    private String nightPreviewImageUrl;
    private String name;
    private String intro;
    /**
     * Required VIP level; the list compares the user's VIP type against it, and 1 and 2 get month
     * and year tags.
     */
    private int permission;
    /**
     * Missing string keys become empty strings, a missing height becomes NaN and a missing
     * permission becomes 0, so absent data reads as a border open to everyone. A null object
     * leaves every field unchanged.
     */
    public void updateFromJson(JSONObject json) {
        if (json == null){
            return;
        }
        this.id = json.optString("id");
        this.dayTopImageUrl = json.optString("dayTopImageUrl");
        this.dayUnderImageUrl = json.optString("dayUnderImageUrl");
        this.nightTopImageUrl = json.optString("nightTopImageUrl");
        this.nightUnderImageUrl = json.optString("nightUnderImageUrl");
        this.topHeight = json.optDouble("topHeight");
        this.underHeight = json.optDouble("underHeight");
        this.previewImageUrl = json.optString("previewImageUrl");
        this.nightPreviewImageUrl = json.optString("nightPreviewImageUrl");
        this.name = json.optString("name");
        this.permission = json.optInt("permission");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDayTopImageUrl() {
        return dayTopImageUrl;
    }

    public String getDayUnderImageUrl() {
        return dayUnderImageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public double getTopHeight() {
        return topHeight;
    }

    public double getUnderHeight() {
        return underHeight;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public String getNightTopImageUrl() {
        return nightTopImageUrl;
    }

    public String getNightUnderImageUrl() {
        return nightUnderImageUrl;
    }

    public String getNightPreviewImageUrl() {
        return nightPreviewImageUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
