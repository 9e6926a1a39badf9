package com.qq.e.downloader;

/**
 * Result codes of the GDT download module: each module's own code table extends BaseCode.
 */
public class DownloadConstants {
    public static class BaseCode {
    }
}
