package com.qq.reader.liveshow.model.im.message.entity;

import com.qq.reader.liveshow.model.im.message.SenderProfile;
import com.qq.reader.liveshow.model.im.msg.BaseImMessage;

/**
 * A chat line of a live room: its sender and its text.
 */
public class ChatMessage extends BaseImMessage {
    private SenderProfile sender = new SenderProfile();
    private String content;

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
