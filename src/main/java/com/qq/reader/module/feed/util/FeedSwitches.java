package com.qq.reader.module.feed.util;

/**
 * Holds two global boolean switches, both off until something sets them.
 */
public class FeedSwitches {
    public static boolean featureEnabled = false;
    public static boolean featureVisible = false;
}
