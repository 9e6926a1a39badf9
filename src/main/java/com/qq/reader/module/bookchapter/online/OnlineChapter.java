/*
 * Holds one chapter of an online book: its ids, name, price, size and free flag, plus the counts
 * and switches shown at the chapter's end. OnlineBookInfo.parse builds each chapter from the
 * book-intro answer through the three-argument constructor and then sets the book name, free flag
 * and price. The remaining fields are read through getters and start at their initial values.
 */
package com.qq.reader.module.bookchapter.online;

import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.readpage.business.bookinfo.BookInfo;

/**
 * One chapter of an online book as the catalogue lists it: ids, name, price and size, and the
 * reader counts (reward, recommend, month ticket, red packet) shown at its end.
 */
public class OnlineChapter {
    private long bookId;
    /**
     * Strings start as empty, not null, so callers can show or compare them without a null check.
     */
    private String bookName = "";
    private int chapterId;
    private long uuid;
    private String chapterName = "";
    private String chapterTagName = "";
    private String chapterMD5 = "";
    private long chapterDirTimeStamp;
    private int price;
    private int size;
    /**
     * A chapter counts as free until told otherwise; parse also defaults a missing "free" key to
     * true, so only an explicit false makes a chapter paid.
     */
    private boolean free = true;
    private String actDesc = "";
    private String reward = "";
    private String rewardAd = "";
    private String recommend = "";
    private String monthTicket = "";
    private String redPacket = "";
    private String authorRewardThanksWords = "";
    /**
     * The two surplus counts start at 0 and are the only end-of-chapter values here that have
     * setters.
     */
    private int surplusMonthTicket;
    private int surplusRecommend;
    private boolean rewardSupport;
    private boolean recommendSupport;
    private boolean monthSupport;
    private boolean redPacketSupport;
    private boolean showDynamic;
    /**
     * Both objects start as null, so getAuthorRecBookData and getKapaiDetailInfo return null when
     * nothing was set.
     */
    private BookInfo authorRecBookData;
    private KapaiDetailInfo kapaiDetailInfo;

    public OnlineChapter() {
    }

    /**
     * Sets only the ids and the name; every other field keeps its initial value until a setter
     * changes it.
     */
    public OnlineChapter(long bookId, int chapterId, String chapterName) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getUUID() {
        return uuid;
    }

    /**
     * Returns the same uuid as getUUID; both read the one field that setUUID sets.
     */
    public long getChapterUUID() {
        return uuid;
    }

    public void setUUID(long uuid) {
        this.uuid = uuid;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterTagName() {
        return chapterTagName;
    }

    public String getChapterMD5() {
        return chapterMD5;
    }

    public void setChapterMD5(String chapterMD5) {
        this.chapterMD5 = chapterMD5;
    }

    public long getChapterDirTimeStamp() {
        return chapterDirTimeStamp;
    }

    public void setChapterDirTimeStamp(long chapterDirTimeStamp) {
        this.chapterDirTimeStamp = chapterDirTimeStamp;
    }

    /**
     * A plain int from the answer's "price" key, 0 when the key is absent.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Reads the free flag, which is true unless setFree(false) was called.
     */
    public boolean getBooleanIsFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getActDesc() {
        return actDesc;
    }

    public String getReward() {
        return reward;
    }

    public String getRewardAd() {
        return rewardAd;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getMonthTicket() {
        return monthTicket;
    }

    public String getRedPacket() {
        return redPacket;
    }

    public String getAuthorRewardThanksWords() {
        return authorRewardThanksWords;
    }

    public int getSurplusMonthTicket() {
        return surplusMonthTicket;
    }

    public void setSurplusMonthTicket(int surplusMonthTicket) {
        this.surplusMonthTicket = surplusMonthTicket;
    }

    public int getSurplusRecommend() {
        return surplusRecommend;
    }

    public void setSurplusRecommend(int surplusRecommend) {
        this.surplusRecommend = surplusRecommend;
    }

    public boolean isRewardSupport() {
        return rewardSupport;
    }

    public boolean isRecommendSupport() {
        return recommendSupport;
    }

    public boolean isMonthSupport() {
        return monthSupport;
    }

    public boolean isRedPacketSupport() {
        return redPacketSupport;
    }

    public boolean showDynamic() {
        return showDynamic;
    }

    /**
     * The book the author recommends at the chapter's end, if any.
     */
    public BookInfo getAuthorRecBookData() {
        return authorRecBookData;
    }

    /**
     * The collectible card the chapter's end hands out, if any.
     */
    public KapaiDetailInfo getKapaiDetailInfo() {
        return kapaiDetailInfo;
    }
}
