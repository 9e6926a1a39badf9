package com.qq.reader.common.protocol;

/**
 * The server's answer to a request for an online chapter.
 */
public class ReadOnline {

    /**
     * What the server said about one chapter request.
     */
    public static class ReadOnlineResult {
    }
}
