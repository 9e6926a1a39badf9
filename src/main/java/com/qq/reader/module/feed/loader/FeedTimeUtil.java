/*
 * Formats the current hour as a yyyyMMddHH key, steps such keys forward by one hour, compares
 * them, and appends a "-index" suffix. isAfter splits the suffixed form made by appendIndex on "-"
 * to break ties within the same hour.
 */
package com.qq.reader.module.feed.loader;

import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FeedTimeUtil {
    /**
     * Shared formatter; keys hold whole hours, so minutes and seconds are dropped when formatting
     * and when parsing.
     */
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.CHINA);

    public static String currentHour() {
        long hourTs = System.currentTimeMillis();
        Date date = new Date(hourTs);
        String hourStr = hourFormat.format(date);
        return hourStr;
    }

    /**
     * 判断 firstArgs 的小时时间 大于 secondArgs 小时的时间
     */
    public static boolean isAfter(String firstArgs, String secondArgs) {
        if (TextUtils.isEmpty(firstArgs)) {
            return false;
        } else if (TextUtils.isEmpty(secondArgs)) {
            return true;
        }

        // Same rules as FeedTimeCompare.isAfter: the later hour wins and equal hours compare
        // indexes. If only one key has an index, the first key is after only when it is the one
        // with the index, and equal keys are not after.
        boolean old = false;
        try {
            String[] first = firstArgs.split("-");
            String[] second = secondArgs.split("-");
            long firstHour = hourFormat.parse(first[0]).getTime();
            long secondHour = hourFormat.parse(second[0]).getTime();
            if (firstHour == secondHour) {
                if (first.length > 1 && second.length > 1) {
                    old = Integer.parseInt(first[1]) <= Integer.parseInt(second[1]);
                } else if (first.length <= second.length) {
                    old = true;
                }
            } else {
                old = firstHour <= secondHour;
            }
        } catch (ParseException e) {
            Logger.e("FeedTimeUtil", e.getMessage());
            old = true;
        }

        return !old;
    }


    /**
     * Parses the key, adds one hour through Calendar so the day, month and year roll over, and
     * formats it again; for example, hour 23 becomes hour 00 of the next day. Returns "" if the
     * key cannot be parsed.
     */
    public static String addOneHour(String hourStr) {
        String afterHour = "";
        try {
            Date date = hourFormat.parse(hourStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            date = calendar.getTime();
            afterHour = hourFormat.format(date);
        } catch (Exception e) {
            Logger.e("FeedTimeUtil", e.getMessage());
        }
        return afterHour;
    }

    /**
     * Joins the key and the index with "-", so key H with index 3 gives H-3.
     */
    public static String appendIndex(String hourStr, int index) {
        StringBuilder builder = new StringBuilder(hourStr);
        builder.append("-").append(index);
        return builder.toString();
    }
}
