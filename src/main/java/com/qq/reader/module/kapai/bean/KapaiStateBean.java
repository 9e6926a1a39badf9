/*
 * Keeps one book's card-badge state under a book id that cannot change after construction. The
 * state starts at -1, and two timestamps, the last enter time and the update time, are set
 * separately. getLastShowTime reads back whichever of the two is later.
 */
package com.qq.reader.module.kapai.bean;

/**
 * 一本书的卡牌角标状态, 存在卡牌库里. state 为 -1 表示不改状态
 */
public class KapaiStateBean {
    private final String bookId;
    /**
     * -1 stays until setState is called, so a fresh bean carries the "leave state unchanged"
     * value.
     */
    private int state = -1;
    private long lastEnterTime;
    private long updateTime;

    public KapaiStateBean(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLastEnterTime() {
        return lastEnterTime;
    }

    public void setLastEnterTime(long lastEnterTime) {
        this.lastEnterTime = lastEnterTime;
    }

    /** 最后一次展示(进入卡牌页)的时间 */
    public long getLastShowTime() {
        // The later timestamp wins: lastEnterTime 100 and updateTime 250 give 250, and two unset
        // times give 0.
        return Math.max(lastEnterTime, updateTime);
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
