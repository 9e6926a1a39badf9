/*
 * Formats times for display: relative post times in Chinese, fixed yyyy-MM-dd dates, mm:ss or
 * h:mm:ss play lengths, and remaining time in days, hours or minutes. SimpleDateFormat is not
 * thread-safe, so shared formatters go through format, which locks on the formatter.
 * formatTime(long) builds a fresh formatter on each call instead.
 */
package com.qq.reader.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的显示
 */
public class TimeUtils {

    /**
     * Shared across threads; reach it through format or formatDate so that calls hold its lock.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * The same instance as DATE_FORMAT under a second name, so both names share one lock.
     */
    public static final SimpleDateFormat dateFormat = DATE_FORMAT;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 发表时间：一分钟内“刚刚”，一小时内“N分钟前”，当天“N小时前”，前一天“昨天”，今年内“MM-dd”，更早“yyyy-MM-dd”
     */
    public static String formatTime(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // A future time gives a negative diff, which also lands here as 刚刚.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        // Earlier today but over an hour ago; 3 h 20 min earlier gives diff / HOUR = 3.
        if (millis >= startOfToday) {
            return diff / HOUR + "小时前";
        }
        // Yesterday's start is taken as exactly 24 hours before today's midnight.
        if (millis >= startOfToday - DAY) {
            return "昨天";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Compares calendar years, so a time on the last day of last year still shows its year.
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatTime(SimpleDateFormat format, long millis) {
        return format(format, millis);
    }

    public static String format(SimpleDateFormat format, long millis) {
        // Locking on the formatter keeps concurrent callers from corrupting its internal Calendar.
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }

    public static String formatDate(long millis) {
        return format(DATE_FORMAT, millis);
    }

    /**
     * 播放时长（毫秒）写成 mm:ss，一小时以上写成 h:mm:ss
     */
    public static String format(long millis) {
        // 3725000 ms gives 3725 s, 1 hour, 2 minutes and 5 seconds, so "1:02:05"; 125000 ms gives
        // "02:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * 剩余时长（毫秒）：一天以上写“N天”，否则“N小时”，不足一小时写“N分钟”
     */
    public static String formatDuration(long millis) {
        // Integer division truncates, so 47 hours gives 1天.
        if (millis >= DAY) {
            return millis / DAY + "天";
        }
        if (millis >= HOUR) {
            return millis / HOUR + "小时";
        }
        // 59999 ms gives 0分钟, and a negative input is clamped to 0.
        return Math.max(0, millis / MINUTE) + "分钟";
    }
}
