/*
 * Text cleanup: clean maps null and the literal "null" to an empty string before trimming, and
 * normalize turns CRLF and lone CR into LF before trimming.
 */
package com.qq.reader.common.utils;

/**
 * 文本整理
 */
public class StringUtils {

    /**
     * null 与 "null" 当作空串，去掉首尾空白
     */
    public static String clean(String text) {
        if (text == null || "null".equals(text)) {
            return "";
        }
        return text.trim();
    }

    /**
     * 统一换行符，去掉首尾空白；null 为空串
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n").replace('\r', '\n').trim();
    }
}
