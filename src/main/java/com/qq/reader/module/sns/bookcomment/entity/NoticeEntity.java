/*
 * Holds a notice board as Gson reads it; getItems and getNotices return the same list object, not
 * a copy.
 */
package com.qq.reader.module.sns.bookcomment.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚动的公告栏(Gson 解析): 标题, 图标和一条条公告
 */
public class NoticeEntity {
    @SerializedName("title")
    private String title;
    @SerializedName("iconUrl")
    private String iconUrl;
    /**
     * Starts as an empty list, so a reply without the notices key gives an empty board rather than
     * null.
     */
    @SerializedName("notices")
    private List<NoticeItem> notices = new ArrayList<NoticeItem>();

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<NoticeItem> getNotices() {
        return notices;
    }

    /** 粉丝圈的公告栏把公告叫 items */
    public List<NoticeItem> getItems() {
        return notices;
    }
}
