package com.qq.reader.liveshow.presenter;

import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;

/**
 * The messages of a live room as the room receives them, handed on to the chat presenter that
 * listens (on the main thread). Messages that arrive while nothing listens are dropped.
 */
public class MessageReceiver {
    private LivePresenter listener;

    void attach(LivePresenter presenter) {
        listener = presenter;
    }

    void detach(LivePresenter presenter) {
        if (listener == presenter) {
            listener = null;
        }
    }

    public void receive(ChatMessage message) {
        if (listener != null && message != null) {
            listener.onMessage(message);
        }
    }
}
