package com.ixlefen.push.message;

public enum YWPushServerType {
    JPush("jpush_", 1);

    private final String value;
    private final int code;

    YWPushServerType(String value, int code) {
        this.value = value;
        this.code = code;
    }

    /** Prefix of the message ids of this channel. */
    public String value() {
        return value;
    }

    public int code() {
        return code;
    }
}
