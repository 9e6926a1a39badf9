/*
 * Gson-mapped summary of one book, with each field bound to the JSON key named in its
 * SerializedName. Absent keys leave numbers at 0 and strings null. signStatus is the only field
 * that can be changed after parsing, through its setter.
 */
package com.qq.reader.module.findpage.model;

import com.google.gson.annotations.SerializedName;

public class FindPageBookInfo {

    @SerializedName("bid")
    private long bid;

    /**
     * 评论数
     */
    @SerializedName("commentCount")
    private long commentCount;

    /**
     * 粉丝数
     */
    @SerializedName("fansCount")
    private long fansCount;

    /**
     * 活跃值
     */
    @SerializedName("activeRank")
    private long activeRank;

    @SerializedName("title")
    private String title;

    @SerializedName("bookType")
    private int bookType;

    @SerializedName("signStatus")
    private int signStatus;

    public String getTitle() {
        return title;
    }

    public long getBid() {
        return bid;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getFansCount() {
        return fansCount;
    }

    public long getActiveRank() {
        return activeRank;
    }

    public int getBookType() {
        return bookType;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }
}
