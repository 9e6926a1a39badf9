package com.qq.reader.liveshow.presenter;

import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;

import java.util.ArrayList;

/** Holds back the chat messages while the user reads older ones, and hands them over at once. */
public interface MessageBlocker {
    void holdMessages();

    ArrayList<ChatMessage> getPendingMessages();
}
