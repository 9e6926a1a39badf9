package com.qq.reader.liveshow.common;

/**
 * Told by the chat list when the user scrolls up to read (hold new messages) and when the list is
 * back at its end (show them).
 */
public interface ListCallback {
    void onHoldMessages();

    void onShowMessages();
}
