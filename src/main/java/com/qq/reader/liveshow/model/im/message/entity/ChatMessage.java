package com.qq.reader.liveshow.model.im.message.entity;

import com.qq.reader.liveshow.model.filter.MessageFilter;
import com.qq.reader.liveshow.model.im.message.SenderProfile;
import com.qq.reader.liveshow.model.im.msg.BaseImMessage;

/**
 * A chat line of a live room: its sender, its text and its type (0 and 1 chat, 2 danmaku, 3 a super
 * VIP's entry, 6 the pinned notice, 7 an admin's notice); an immediate one shows at once, without
 * waiting for the chat's next batch.
 */
public class ChatMessage extends BaseImMessage implements MessageFilter.FilterItem {
    private SenderProfile sender = new SenderProfile();
    private String content;
    private int type;
    private boolean immediate;

    public ChatMessage() {
    }

    public ChatMessage(SenderProfile sender) {
        this.sender = sender;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public SenderProfile getSender() {
        return sender;
    }

    public void setSender(SenderProfile sender) {
        this.sender = sender;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
