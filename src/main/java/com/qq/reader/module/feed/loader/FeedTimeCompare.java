/*
 * Decides whether one hour key is later than another, where a key is a yyyyMMddHH hour optionally
 * followed by "-index".
 */
package com.qq.reader.module.feed.loader;

import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedTimeCompare {
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.CHINA);

    /**
     * 判断 firstArgs 的小时时间 大于 secondArgs 小时的时间
     */
    public static boolean isAfter(String firstArgs, String secondArgs) {
        // An empty first key is never after; an empty second key loses to any non-empty first key.
        if (TextUtils.isEmpty(firstArgs)) {
            return false;
        } else if (TextUtils.isEmpty(secondArgs)) {
            return true;
        }

        // old means first is not after second, and equal hours fall back to the index. For
        // example, "H-3" vs "H-2" gives 3<=2 false, so true; "H" vs "H-1" sets old, so false;
        // "H-1" vs "H" leaves old false, so true.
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
}
