/*
 * Holds one book as Gson reads it from a comment card, with each field bound to its JSON key by
 * @SerializedName. Several getters come in pairs that return the same field under two names
 * (getName and getBookName, getCoverType and getBookType, getRankNum and getRank, getJumpUrl and
 * getQurl), so a caller may use either name.
 */
package com.qq.reader.module.sns.bookcomment.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 评论卡片里带的一本书(Gson 解析): id, 书名, 类型(决定封面地址), 封面, 评论数/粉丝数/排名(没有时为 -1), 跳转
 */
public class SimpleBookInfo {
    @SerializedName("bid")
    private long bookId;
    @SerializedName("bookName")
    private String bookName;
    @SerializedName("bookType")
    private int bookType;
    @SerializedName("coverUrl")
    private String coverUrl;
    @SerializedName("commentCount")
    private int commentCount = -1;
    @SerializedName("fansCount")
    private int fansCount = -1;
    @SerializedName("rank")
    private int rank = -1;
    @SerializedName("qurl")
    private String qurl;

    public SimpleBookInfo() {
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getName() {
        return bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public int getCoverType() {
        return bookType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getRank() {
        return rank;
    }

    public int getRankNum() {
        return rank;
    }

    public String getQurl() {
        return qurl;
    }

    public String getJumpUrl() {
        return qurl;
    }
}
