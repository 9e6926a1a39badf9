package com.qq.reader.liveshow.utils;

/**
 * Parts of the live show's log lines: "action|user|what".
 */
public class LogConstants {
    public static final String ACTION_TAG = "action";
    public static final String SEPARATOR = "|";
}
