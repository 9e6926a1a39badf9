/*
 * Checked error of the ranged HTTP reader that carries a numeric code alongside its message.
 */
package com.qq.ads.downloader.core;

public class PartitionHttpConnectException extends Exception {

    private int code;

    public PartitionHttpConnectException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Skips capturing the stack, so these exceptions are cheap to create but print no frames.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    /**
     * For example "code: 11, message: Empty url".
     */
    @Override
    public String getMessage() {
        return "code: " + code + ", message: " + super.getMessage();
    }
}
