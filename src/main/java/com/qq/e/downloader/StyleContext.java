package com.qq.e.downloader;

/**
 * Result codes of the GDT download module: each module's own code table extends BaseCode.
 */
public class StyleContext {
    public static class BaseCode {
    }
}
