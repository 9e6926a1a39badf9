/*
 * Holds one red packet's values: the book it belongs to, the sender's nickname, the message, and
 * its create and end times. They are written only through the setters, each of which stores its
 * argument as given with no checks. Any field never set keeps Java's default: null for strings, 0
 * for numbers and false for special.
 */
package com.qq.reader.module.redpacket.model;

/**
 * 一个书友红包: 所在书, 发送人, 祝福语, 有效期等, 由 RedPacketParser 填入
 */
public class RedPacket {
    private String bookName;
    /**
     * redPacketId and bookId are longs, so ids outside the int range fit; neither setter checks
     * the value.
     */
    private long redPacketId;
    private String nickName;
    private int type;
    private String message;
    private long bookId;
    private String name;
    /**
     * Both times are stored exactly as passed; nothing here relates endTime to createTime.
     */
    private long createTime;
    private long endTime;
    private int yw;
    private String icon;
    private long cbid;
    private int source;
    private int online;
    private String image;
    private String url;
    /**
     * Stays false unless setSpecial(true) is called.
     */
    private boolean special;

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setRedPacketId(long redPacketId) {
        this.redPacketId = redPacketId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setYw(int yw) {
        this.yw = yw;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCbid(long cbid) {
        this.cbid = cbid;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}
