package com.qq.reader.module.rookie.data;

/**
 * The new-reader gift of a place.
 */
public class RookieGiftData {

    /**
     * The texts of a gift bar: its line, its big title, its button, and when the free reading ends
     * (seconds; -1: never).
     */
    public static class RookieGiftTitle {
        public String title;
        public String bigTitle;
        public String btnTitle;
        public long freeEndTime = -1;
    }
}
