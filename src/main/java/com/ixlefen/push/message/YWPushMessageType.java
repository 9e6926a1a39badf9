/*
 * Tells a shown notification (code 1) from a pass-through payload (code 2), with value() giving
 * the code.
 */
package com.ixlefen.push.message;

public enum YWPushMessageType {
    Notification(1), PassThrough(2);

    private final int value;

    YWPushMessageType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
