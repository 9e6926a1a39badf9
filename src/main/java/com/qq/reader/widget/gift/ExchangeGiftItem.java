package com.qq.reader.widget.gift;

/**
 * One gift of the week's reading-time exchange: what it is (giftDesc, giftType, its picture and
 * tag), the minutes of reading it takes (readTime) against the minutes read this week, and its
 * state (getType): 1 ready to exchange, 2 not reached yet, 3 exchanged.
 */
public class ExchangeGiftItem {

    private String giftDesc;
    private int giftType;
    private int getType;
    private long readTime;
    private long weekReadTime;
    private String tag;
    private String imageUrl;

    public String getGiftDesc() {
        return giftDesc;
    }

    public void setGiftDesc(String giftDesc) {
        this.giftDesc = giftDesc;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getGetType() {
        return getType;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getWeekReadTime() {
        return weekReadTime;
    }

    public void setWeekReadTime(long weekReadTime) {
        this.weekReadTime = weekReadTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
