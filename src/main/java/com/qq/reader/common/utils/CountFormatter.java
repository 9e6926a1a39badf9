/*
 * Formats counts as short Chinese units, dates from millisecond time points, and durations as
 * hours and minutes. The int and alias overloads all go through format(long), which uses trim to
 * keep one decimal place.
 */
package com.qq.reader.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数量和时长的显示：一万以上写成“1.2万”，一亿以上写成“1.2亿”
 */
public class CountFormatter {

    public static String format(long count) {
        // Negative counts also fall here and print as they are.
        if (count < 10000L) {
            return String.valueOf(count);
        }
        if (count < 100000000L) {
            // 12345 gives 1.2345, which is cut to 1.2, so "1.2万"; 10000 gives "1万".
            return trim(count / 10000.0) + "万";
        }
        // 150000000 gives "1.5亿".
        return trim(count / 100000000.0) + "亿";
    }

    public static String format(int count) {
        return format((long) count);
    }

    public static String formatCount(long count) {
        return format(count);
    }

    public static String formatCount(int count) {
        return format((long) count);
    }

    /**
     * 时间点的日期，形如 2016-12-01；没有时间（0 或负数）时为 null
     */
    public static String formatTime(long millis) {
        if (millis <= 0) {
            return null;
        }
        // Uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 服务器以文字给出的时间点（毫秒）；不是数字时为 null
     */
    public static String formatTime(String millis) {
        try {
            // A null text throws NullPointerException, which is caught as a RuntimeException, so
            // the result is null.
            return formatTime(Long.parseLong(millis.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 时长（毫秒）写成“X小时Y分钟”，不足一小时只写分钟
     */
    public static String formatDuration(long millis) {
        // 3,900,000 ms is 65 minutes, which gives "1小时5分钟"; the remaining seconds are dropped.
        long minutes = millis / 60000L;
        long hours = minutes / 60;
        minutes %= 60;
        return hours > 0 ? hours + "小时" + minutes + "分钟" : minutes + "分钟";
    }

    /**
     * 保留一位小数，去掉末尾的 .0
     */
    private static String trim(double value) {
        // floor truncates instead of rounding, so 1.99 gives "1.9", not "2.0".
        String text = String.format(Locale.CHINA, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
