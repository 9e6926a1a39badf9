/*
 * Holds the image address, title and intro of one slot for display; all three are set once in the
 * constructor and only read after that.
 */
package com.qq.reader.module.benefit.data;

/**
 * 福利页一个运营位要显示的内容: 图, 标题, 简介
 */
public class BenefitAdvViewData {
    private final String imageUrl;
    private final String title;
    private final String intro;

    public BenefitAdvViewData(String imageUrl, String title, String intro) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.intro = intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }
}
