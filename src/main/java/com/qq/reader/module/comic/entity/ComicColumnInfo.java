/*
 * Holds one column of the comic store as Gson maps it from JSON: its id, title and icons, font
 * setting, "more" link and text, end time, and a generic list of items. Several getters are
 * aliases of one another: getId, getCid and getColumnId all return the same columnId, and getItems
 * and getComics return the same list.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 漫画书城的一个栏目(由 Gson 从栏目 json 解析): 栏目 id, 标题与图标, "更多"入口, 倒计时结束时间和栏目里的条目
 */
public class ComicColumnInfo<T> {
    @SerializedName("columnId")
    private int columnId;
    @SerializedName("title")
    private String title;
    @SerializedName("titleIconUrl")
    private String titleIconUrl;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("titleFace")
    private String titleFace;
    @SerializedName("hasMore")
    private boolean hasMore;
    @SerializedName("moreUrl")
    private String moreUrl;
    @SerializedName("moreText")
    private String moreText;
    @SerializedName("endTime")
    private String endTime;
    /**
     * Gson leaves this null when the JSON has no "items" key, so callers of getItems or getComics
     * must handle null.
     */
    @SerializedName("items")
    private List<T> items;

    public int getColumnId() {
        return columnId;
    }

    /** 统计与卡片 id 用的也是栏目 id */
    public int getId() {
        return columnId;
    }

    /**
     * Another alias for columnId, like getId and getColumnId.
     */
    public int getCid() {
        return columnId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleIconUrl() {
        return titleIconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitleFace() {
        return titleFace;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Returns the same list object as getItems, not a copy, and it may be null.
     */
    public List<T> getComics() {
        return items;
    }

    /**
     * Guards the null list, so a column without items counts 0 and not a NullPointerException.
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public int getItemCount() {
        return getCount();
    }
}
