/*
 * Plain data holder for one gift event, carried on the chat channel with the command inherited
 * from BaseImMessage; each field has its own getter and setter, and none of them checks its input.
 */
package com.qq.reader.liveshow.model.im.message.gift;

import com.qq.reader.liveshow.model.im.message.SenderProfile;
import com.qq.reader.liveshow.model.im.msg.BaseImMessage;

/**
 * A gift sent in a live room: who sent it, which gift and how many at once.
 */
public class GiftMessage extends BaseImMessage {
    /**
     * Starts as an empty profile, so getSender is never null unless setSender was given null,
     * which it stores as is.
     */
    private SenderProfile sender = new SenderProfile();
    private String giftName;
    private String giftImageUrl;
    /**
     * Stays 0 until set; nothing bounds it, so zero or negative counts pass through.
     */
    private int giftCount;

    public SenderProfile getSender() {
        return sender;
    }

    public void setSender(SenderProfile sender) {
        this.sender = sender;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImageUrl() {
        return giftImageUrl;
    }

    public void setGiftImageUrl(String giftImageUrl) {
        this.giftImageUrl = giftImageUrl;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }
}
