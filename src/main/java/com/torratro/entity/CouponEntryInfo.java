package com.torratro.entity;

/**
 * The comic coupon entrance: its picture, its two lines of text, whether a gift waits, the book of
 * the coupon task and the link it opens.
 */
public class CouponEntryInfo {
    public final String imageUrl;
    public final String upWord;
    public final String downWord;
    public final boolean hasGift;
    public final String taskBid;
    public final String qurl;

    public CouponEntryInfo(String imageUrl, String upWord, String downWord, boolean hasGift, String taskBid,
                           String qurl) {
        this.imageUrl = imageUrl;
        this.upWord = upWord;
        this.downWord = downWord;
        this.hasGift = hasGift;
        this.taskBid = taskBid;
        this.qurl = qurl;
    }
}
