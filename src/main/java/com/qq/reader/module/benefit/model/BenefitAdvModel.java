package com.qq.reader.module.benefit.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 福利页的一个运营位(广告): id, 类型, 标题, 简介, 图片和跳转地址
 */
public class BenefitAdvModel {
    private int adId;
    private int type;
    private String title;
    private String intro;
    private String imageUrl;
    private String jumpUrl;

    /** 没有图也没有标题的运营位不显示, 返回 false */
    public boolean parse(JSONObject json) {
        if (json == null) {
            return false;
        }
        adId = json.optInt("aid");
        type = json.optInt("type");
        title = json.optString("title");
        intro = json.optString("intro");
        imageUrl = json.optString("imageUrl");
        jumpUrl = json.optString("jumpUrl");
        return !TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(title);
    }

    public int getAdId() {
        return adId;
    }

    public int getType() {
        return type;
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

    public String getJumpUrl() {
        return jumpUrl;
    }
}
