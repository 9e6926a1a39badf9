package com.ixlefen.ywlogin.ui.utils;

public class StringUtil {

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
